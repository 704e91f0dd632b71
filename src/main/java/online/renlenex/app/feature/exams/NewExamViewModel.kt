/*
 * Runs a two-step form that creates an exam and then sets up the papers each selected class sits.
 * On construction it loads the current academic year's classes, subjects, assessment schemes and
 * earlier exams, seeds one paper draft per subject, and then fetches in parallel which subjects
 * each class teaches. Intents edit the exam details, the shared papers and optional per-class
 * overrides, all held in one state object. Create sends the exam first, then uses its id to save
 * papers class by class, reports any classes left unfinished, signals that exams changed and emits
 * a Created effect.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.domain.model.forSubject
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository

class NewExamViewModel(
    private val examRepository: ExamRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<NewExamState, NewExamIntent, NewExamEffect>(NewExamState()) {

    /**
     * Loading starts as soon as the view model exists, so the form opens in its loading state
     * until the first setState in load runs.
     */
    init { load() }

    /**
     * Only super admins are scoped to the active campus; everyone else passes null. It is called
     * again on every request, so each call reads the campus active at that moment.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun load() = viewModelScope.launch {
        // One academic year is computed here and used for the classes, schemes and exams, so all
        // three lists describe the same year.
        val year = currentAcademicYear()
        // Any result that isn't a Success falls back to an empty list without setting
        // errorMessage, so a failed fetch shows up as an empty picker.
        val classes = (classRepository.list(null, campusId(), year) as? AppResult.Success)?.data?.items ?: emptyList()
        val subjects = (examRepository.subjects(campusId(), true) as? AppResult.Success)?.data ?: emptyList()
        val schemes = (examRepository.assessmentSchemes(campusId(), year, true) as? AppResult.Success)?.data ?: emptyList()
        val refExams = (examRepository.exams(campusId(), year) as? AppResult.Success)?.data ?: emptyList()
        // Only published exams that are not themselves resits are offered as the exam a resit
        // supplements.
        val supplementable = refExams.filter { it.isPublished && !it.isResit }
        // This first update ends loading before the taught map exists, so the form is usable while
        // the per-class subject lookups still run. Every class starts selected and every subject
        // starts with a paper.
        setState {
            copy(
                isLoading = false,
                classes = classes,
                subjects = subjects,
                schemes = schemes,
                resittableExams = supplementable,
                selectedClassIds = classes.map { it.id }.toSet(),
                papers = subjects.map { it.draftFrom(schemes) },
            )
        }
        // Only the subjects a class actually TEACHES get that class's paper override — so a
        // section sitting fewer subjects isn't handed papers it can't have.
        val taught = classes.map { klass ->
            async { klass.id to examRepository.classSubjects(klass.id) }
        }.awaitAll().mapNotNull { (classId, result) ->
            (result as? AppResult.Success)?.let { classId to it.data.map { alloc -> alloc.subjectId }.toSet() }
        }.toMap()
        // Classes whose classSubjects call failed are missing from this map, and toggleOverride
        // then treats them as teaching every subject.
        setState { copy(taught = taught) }
    }

    override fun onIntent(intent: NewExamIntent) {
        when (intent) {
            is NewExamIntent.NameChanged -> setState { copy(name = intent.value) }
            is NewExamIntent.TypeChanged -> setState {
                copy(
                    type = intent.value,
                    weightPercent = if (intent.value in RESIT_EXAM_TYPES) "" else weightPercent, // resits don't scale
                    replacementRule = when (intent.value) { // a sensible default a human can change
                        "IMPROVEMENT" -> "BETTER_OF_TWO"
                        "SUPPLEMENTARY" -> "CAP_AT_PASS"
                        else -> replacementRule // other types keep whatever they chose
                    },
                )
            }
            is NewExamIntent.SupplementsExamPicked -> setState { copy(supplementsExamId = intent.examId) }
            is NewExamIntent.ReplacementRulePicked -> setState { copy(replacementRule = intent.rule) }
            is NewExamIntent.WeightChanged -> setState { copy(weightPercent = intent.value.digits()) }
            is NewExamIntent.StartsChanged -> setState { copy(startsOn = intent.value) }
            is NewExamIntent.EndsChanged -> setState { copy(endsOn = intent.value) }
            // Continue moves to the class step without checking the details; validation happens
            // only through canCreate at Create.
            NewExamIntent.Continue -> setState { copy(step = NewExamStep.Classes) }
            NewExamIntent.Back -> setState { copy(step = NewExamStep.Details) }
            is NewExamIntent.ClassToggled -> setState {
                // Toggles one class in or out of the selection set.
                copy(selectedClassIds = if (intent.classId in selectedClassIds) selectedClassIds - intent.classId else selectedClassIds + intent.classId)
            }
            is NewExamIntent.AllClassesToggled -> setState {
                // Select-all uses the loaded class list, so it can never select a class that was
                // not loaded.
                copy(selectedClassIds = if (intent.select) classes.map { it.id }.toSet() else emptySet())
            }
            is NewExamIntent.MaxChanged -> editPaper(intent.subjectId) { it.copy(max = intent.value.digits()) }
            is NewExamIntent.PassChanged -> editPaper(intent.subjectId) { it.copy(pass = intent.value.digits()) }
            is NewExamIntent.PaperToggled -> togglePaper(intent.subjectId)
            NewExamIntent.OverridesToggled -> setState { copy(showOverrides = !showOverrides) }
            is NewExamIntent.SchemePicked -> setState {
                // An unknown scheme id leaves the state unchanged. A known one is applied to every
                // current paper, whatever its subject, and a scheme without pass marks keeps each
                // paper's own pass value.
                val scheme = schemes.firstOrNull { it.id == intent.schemeId } ?: return@setState this
                copy(papers = papers.map { paper ->
                    paper.copy(schemeId = scheme.id, max = scheme.totalMarks.whole(),
                        pass = scheme.passMarks?.let { it.whole() } ?: paper.pass)
                })
            }
            is NewExamIntent.ClassOverrideToggled -> toggleOverride(intent.classId)
            is NewExamIntent.ClassMaxChanged ->
                editOverride(intent.classId, intent.subjectId) { it.copy(max = intent.value.digits()) }
            is NewExamIntent.ClassPassChanged ->
                editOverride(intent.classId, intent.subjectId) { it.copy(pass = intent.value.digits()) }
            NewExamIntent.Create -> create()
            NewExamIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    /** Add or remove one class's own version of its papers. Seeding it from the current shared
     *  papers means the editor opens with real numbers to correct rather than blanks to fill. */
    private fun toggleOverride(classId: Long) = setState {
        if (classId in overrides) copy(overrides = overrides - classId)
        else {
            // A class missing from taught gets an empty set, which makes the filter below keep
            // every paper. For example, taught {3, 5} with papers for subjects 3, 4 and 5 seeds an
            // override with only 3 and 5.
            val taughtHere = taught[classId].orEmpty()
            copy(overrides = overrides + (classId to papers.filter { it.subjectId in taughtHere.ifEmpty { setOf(it.subjectId) } }))
        }
    }

    private fun editOverride(classId: Long, subjectId: Long, edit: (PaperDraft) -> PaperDraft) = setState {
        // Edits aimed at a class that has no override are dropped rather than creating one.
        val list = overrides[classId] ?: return@setState this
        copy(overrides = overrides + (classId to list.map { if (it.subjectId == subjectId) edit(it) else it }))
    }

    /**
     * Only the draft whose subject matches is changed; the order of the others is kept.
     */
    private fun editPaper(subjectId: Long, edit: (PaperDraft) -> PaperDraft) = setState {
        copy(papers = papers.map { if (it.subjectId == subjectId) edit(it) else it })
    }

    private fun togglePaper(subjectId: Long) {
        // Whether the paper exists is read before the update. Removing drops every draft for that
        // subject. Adding appends a fresh draft from the scheme, so values edited before the paper
        // was removed are not restored.
        val present = currentState.papers.any { it.subjectId == subjectId }
        setState {
            copy(papers = if (present) papers.filterNot { it.subjectId == subjectId }
            else {
                // A subject id that is not in the loaded list adds nothing.
                val subject = subjects.firstOrNull { it.id == subjectId } ?: return@setState this
                papers + subject.draftFrom(schemes)
            })
        }
    }

    private fun create() {
        // The coroutine works from this snapshot, so edits made while saving is in progress are
        // not sent.
        val s = currentState
        // Returns without doing anything when the form can't be created yet or a save is already
        // running.
        if (!s.canCreate || s.saving) return
        setState { copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            // 1. The exam itself — just a name, a type and (optionally) a slot in the year.
            when (
                val created = examRepository.createExam(
                    name = s.name.trim(),
                    type = s.type,
                    academicYear = currentAcademicYear(),
                    weightPercent = s.weightPercent.trim().takeUnless { s.isResit }?.ifBlank { null },
                    startsOn = s.startsOn.trim().ifBlank { null },
                    endsOn = s.endsOn.trim().ifBlank { null },
                    campusId = campusId(),
                    // A resit points at which exam it re-sits and how its mark counts.
                    supplementsExamId = if (s.isResit) s.supplementsExamId else null,
                    replacementRule = if (s.isResit) s.replacementRule else null,
                )
            ) {
                is AppResult.Failure -> setState { copy(saving = false, errorMessage = created.error.message) }
                is AppResult.Success -> {
                    // 2. Its papers, per class that is sitting it.
                    val exam = created.data
                    // Counts classes whose papers could not be saved and classes that had no
                    // papers to save; they are reported together after the loop.
                    var failed = 0
                    var unfilled = 0
                    // Classes are handled one after another, and a failure for one class does not
                    // stop the rest.
                    s.selectedClassIds.forEach { classId ->
                        val classPapers = s.papersFor(classId)
                            .map { ExamPaper(id = 0L, subjectId = it.subjectId, subjectName = it.name, maxMarks = it.max, passMarks = it.pass, schemeId = it.schemeId) }
                        when {
                            // A class with an empty paper list is counted here and never sent to
                            // setPapers.
                            classPapers.isEmpty() -> unfilled++ // a class sitting none of the subjects
                            examRepository.setPapers(exam.id, classId, classPapers).let { it is AppResult.Success } -> Unit
                            else -> failed++
                        }
                    }
                    // For example, failed 2 and unfilled 1 give "2 class(es) couldn't be set up ·
                    // 1 class(es) sit none of these subjects — open the exam to finish them". When
                    // both are zero the joined text is blank, so errorMessage becomes null.
                    val why = listOfNotNull(
                        if (failed > 0) "$failed class(es) couldn't be set up" else null,
                        if (unfilled > 0) "$unfilled class(es) sit none of these subjects" else null,
                    )
                    // Report what is left unfinished, then move on to the created exam.
                    setState { copy(saving = false, errorMessage = why.joinToString(" · ").ifBlank { null }?.let { "$it — open the exam to finish them" }) }
                    // The exam already exists even when some papers failed, so other screens are
                    // told about it and the form moves on in every case.
                    dataChanges.notifyExamsChanged()
                    sendEffect(NewExamEffect.Created(exam.id))
                }
            }
        }
    }
}

/**
 * Choosing one of these types clears weightPercent; IMPROVEMENT and SUPPLEMENTARY also preset a
 * different replacement rule.
 */
val RESIT_EXAM_TYPES = setOf("SUPPLEMENTARY", "IMPROVEMENT")

/** `'78'` reads better than `'78.0'`, so whole marks lose their decimal point. */
fun Double.trimNumber(): String =
    if (this == this.toLong().toDouble()) this.toLong().toString() else this.toString()

/**
 * Seeds a paper from the subject's scheme. Without a scheme the paper keeps the
 * default 100/33 box.
 */
internal fun Subject.draftFrom(schemes: List<AssessmentScheme>): PaperDraft {
    // With no scheme for this subject the draft keeps PaperDraft's own defaults and has no scheme
    // id.
    val scheme = schemes.forSubject(id) ?: return PaperDraft(id, name)

    // Max comes from the scheme's total marks, and pass falls back to "33" when the scheme gives
    // no pass marks.
    return PaperDraft(
        subjectId = id,
        name = name,
        max = scheme.totalMarks.whole(),
        pass = scheme.passMarks?.whole() ?: "33",
        schemeId = scheme.id,
    )
}

/** Keeps only the digits of the text. */
internal fun String.digits(): String = filter { it.isDigit() }
