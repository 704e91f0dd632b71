/*
 * Runs a two-step form for building an exam: step one takes the name, classes, yearly weight and
 * result format, and step two takes per-subject max and pass marks, plus per-class mark overrides.
 * Construction starts a parallel load of classes, subjects, the final setup, grade scales and,
 * when addToExamId is set, the existing exam's review. Each intent rewrites the immutable state
 * through setState copies. Next and Create run validation first. Create then either makes a new
 * exam and sets papers class by class, or hands the snapshot to CreateExamViewModelAddClasses to
 * extend the existing exam.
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
import online.renlenex.app.domain.model.ExamReview
import online.renlenex.app.domain.model.ResultFormat
import online.renlenex.app.domain.model.ReviewPaper
import online.renlenex.app.domain.model.Subject
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.feature.subjects.label

/**
 * A non-null addToExamId switches the form into extending that exam: its classes become locked,
 * its marks prefill the drafts, and Create goes to addClasses instead of create.
 */
class CreateExamViewModel(
    private val addToExamId: Long?,
    internal val exams: ExamRepository,
    internal val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    internal val dataChanges: DataChanges,
) : MviViewModel<CreateExamState, CreateExamIntent, CreateExamEffect>(
    CreateExamState(addToExamId = addToExamId),
) {

    /**
     * Only a super admin sends an explicit campus, the active one; any other user, or no signed-in
     * user, gives null.
     */
    private fun campusId(): Long? =
        authRepository.currentUser()?.let { if (it.isSuperAdmin) campusRepository.activeCampusId() else null }

    init {
        // Runs once on construction; Retry calls load again after a failure.
        load()
    }

    override fun onIntent(intent: CreateExamIntent) {
        when (intent) {
            is CreateExamIntent.Name -> setState { copy(name = intent.value, fieldErrors = fieldErrors - "name") }
            is CreateExamIntent.ToggleClass -> setState {
                // Locked classes are already in the exam being extended, so toggling them leaves
                // the state unchanged.
                if (intent.classId in locked) this
                else copy(
                    selected = if (intent.classId in selected) selected - intent.classId else selected + intent.classId,
                    fieldErrors = fieldErrors - "classes",
                )
            }
            CreateExamIntent.AllClasses -> setState {
                // Compares counts only: with 3 pickable and 3 selected, the selection is cleared;
                // with 2 of 3, all pickable ids are selected.
                copy(
                    selected = if (selected.size == pickable.size) emptySet() else pickable.map { it.id }.toSet(),
                    fieldErrors = fieldErrors - "classes",
                )
            }
            is CreateExamIntent.Weight -> setState {
                copy(weight = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6), fieldErrors = fieldErrors - "weight")
            }
            is CreateExamIntent.Format -> setState { copy(format = intent.value) }
            is CreateExamIntent.Scale -> setState { copy(scaleId = intent.id) }

            is CreateExamIntent.Include -> updateDraft(intent.subjectId) { it.copy(include = !it.include) }
            is CreateExamIntent.Max -> updateDraft(intent.subjectId) { d -> d.copy(max = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6)) }
            is CreateExamIntent.Pass -> updateDraft(intent.subjectId) { d -> d.copy(pass = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6)) }
            is CreateExamIntent.AddSubject -> setState {
                // An existing draft is kept, so marks already typed for that subject survive
                // re-adding it.
                copy(
                    extra = extra + intent.subjectId,
                    drafts = drafts + (intent.subjectId to (drafts[intent.subjectId] ?: defaultDraft())),
                )
            }

            CreateExamIntent.OverrideRequested -> setState {
                // Preselects the first selected class that has no override yet, or null if all
                // have one, and clears the dialog inputs.
                copy(
                    overrideClassId = selectedClasses.firstOrNull { it.id !in overrides }?.id,
                    overrideMax = "",
                    overridePass = "",
                    overrideOpen = true,
                )
            }
            is CreateExamIntent.OverrideClass -> setState { copy(overrideClassId = intent.classId) }
            is CreateExamIntent.OverrideMax -> setState { copy(overrideMax = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6)) }
            is CreateExamIntent.OverridePass -> setState { copy(overridePass = intent.value.filter { c -> c.isDigit() || c == '.' }.take(6)) }
            CreateExamIntent.OverrideConfirmed -> setState {
                val classId = overrideClassId
                val max = overrideMax.toDoubleOrNull()
                val pass = overridePass.toDoubleOrNull()
                // Invalid input returns the same state, so the dialog stays open; for example, max
                // "50" with pass "60" is rejected.
                if (classId == null || max == null || max <= 0 || pass == null || pass > max) return@setState this
                // Stores the raw strings, not the parsed numbers.
                copy(
                    overrides = overrides + (classId to ClassOverride(overrideMax, overridePass)),
                    overrideOpen = false,
                )
            }
            CreateExamIntent.OverrideDismissed ->
                setState { copy(overrideOpen = false) }
            is CreateExamIntent.RemoveOverride ->
                setState { copy(overrides = overrides - intent.classId) }

            // validateStepOne also writes fieldErrors, so a failed Next shows its messages on step
            // one.
            CreateExamIntent.Next -> if (validateStepOne()) setState { copy(step = 2) }
            CreateExamIntent.BackStep -> setState { copy(step = 1) }
            CreateExamIntent.Create -> if (addToExamId != null) addClasses(addToExamId) else create()
            CreateExamIntent.Retry -> load()
        }
    }

    /**
     * Strings, because drafts hold the text field contents.
     */
    private fun defaultDraft() = SubjectMarksDraft(include = true, max = "100", pass = "33")

    /**
     * A subject with no draft starts from the default before the update, so Include on it yields
     * include = false.
     */
    private fun updateDraft(subjectId: Long, update: (SubjectMarksDraft) -> SubjectMarksDraft) {
        setState {
            copy(
                drafts = drafts + (subjectId to update(drafts[subjectId] ?: defaultDraft())),
                fieldErrors = fieldErrors - "papers",
            )
        }
    }

    private fun load() {
        // Clears any earlier load error so Retry starts fresh.
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            val campus = campusId()
            val year = currentAcademicYear()
            // All requests start at once in viewModelScope and are only awaited below, so they run
            // concurrently.
            val classesJob = async { CreateExamViewModelClassesJob(this@CreateExamViewModel, campus, year)() }
            val subjectsJob = async { CreateExamViewModelSubjectsJob(this@CreateExamViewModel, campus)() }
            val finalSetupJob = async { CreateExamViewModelFinalJob(this@CreateExamViewModel, campus, year)() }
            val scalesJob = async { CreateExamViewModelScalesJob(this@CreateExamViewModel, campus)() }
            val reviewJob = addToExamId?.let { async { CreateExamViewModelReviewFetch(this@CreateExamViewModel, it)() } }

            // A non-success result becomes null through the safe cast.
            val classes = (classesJob.await() as? AppResult.Success)?.data?.items
            val subjects = (subjectsJob.await() as? AppResult.Success)?.data
            val review = reviewJob?.let { (it.await() as? AppResult.Success)?.data }

            // Classes and subjects are required, and so is the review when extending; a failed
            // final setup or scale load only leaves those parts empty.
            if (classes == null || subjects == null || (addToExamId != null && review == null)) {
                setState { copy(loading = false, error = "Couldn't load the classes and subjects") }
                return@launch
            }
            // One concurrent lookup per class, with the results gathered into the taught map.
            val taught = classes.map { klass -> async { CreateExamViewModelTaught(klass, this@CreateExamViewModel)() } }
                .awaitAll().toMap()
            val finalSetup = (finalSetupJob.await() as? AppResult.Success)?.data
            val scales = (scalesJob.await() as? AppResult.Success)?.data.orEmpty()
            // Subjects marked gradedOnly are left out of the marks drafts.
            val stepOne = subjects.filterNot { it.gradedOnly }

            // Extending mode leaves others, format and scales at their initial values and takes
            // the name and drafts from the review.
            if (review != null) {
                setState {
                    copy(
                        loading = false,
                        locked = review.classes.map { it.classId }.toSet(),
                        name = review.examName,
                        classes = classes,
                        taught = taught,
                        subjects = stepOne,
                        drafts = draftsFromExam(stepOne, review),
                    )
                }
                return@launch
            }
            // A weight that doesn't parse counts as 0 and is dropped, so an exam at "30" gives
            // ("name", 30.0) and one at "abc" disappears; MARKS_GRADE is chosen only when at least
            // one scale exists.
            setState {
                copy(
                    loading = false,
                    classes = classes,
                    taught = taught,
                    subjects = stepOne,
                    drafts = subjects.filterNot { it.gradedOnly }
                        .associate { it.id to defaultDraft() },
                    others = finalSetup?.exams.orEmpty()
                        .map { it.name to (it.weightPercent?.toDoubleOrNull() ?: 0.0) }
                        .filter { it.second > 0 },
                    format = if (scales.isEmpty()) "MARKS" else "MARKS_GRADE",
                    scales = scales,
                )
            }
        }
    }

    /**
     * Prefills each subject with the marks its papers in the review use most,
     * falling back to the commonest marks over all papers, then 100/33.
     */
    private fun draftsFromExam(
        subjects: List<Subject>,
        review: ExamReview,
    ): Map<Long, SubjectMarksDraft> {
        /** The max/pass pair these papers use most often. */
        fun List<ReviewPaper>.commonest(): Pair<String, String>? =
            groupingBy { it.maxMarks.asShare() to it.passMarks.asShare() }
                .eachCount()
                .maxByOrNull { it.value }
                ?.key

        // A subject with no papers in the review falls back to the pair used most across all
        // papers.
        val bySubject = review.papers.groupBy { it.subjectId }
        val fallback = review.papers.commonest()
        return subjects.associate { subject ->
            val pair = bySubject[subject.id]?.commonest() ?: fallback ?: ("100" to "33")
            val (max, pass) = pair
            subject.id to SubjectMarksDraft(max = max, pass = pass, include = true)
        }
    }

    private fun validateStepOne(): Boolean {
        val s = currentState
        // When extending, only the class selection is checked, and the result replaces every
        // earlier field error.
        if (s.adding) {
            val errors = if (s.selected.isEmpty()) mapOf("classes" to "Pick a class to add") else emptyMap()
            setState { copy(fieldErrors = errors) }
            return errors.isEmpty()
        }
        val errors = buildMap {
            if (s.name.isBlank()) put("name", "Give the exam a name")
            if (s.selected.isEmpty()) put("classes", "Pick at least one class")
            // A blank weight counts as 0; the upper bound is s.left, not 100, so with 40 left a
            // weight of "45" fails.
            val weight = (if (s.weight.isBlank()) "0" else s.weight).toDoubleOrNull()
            when {
                weight == null || weight < 0 -> put("weight", "Enter a share between 0 and 100")
                weight > s.left -> put("weight", "Only ${s.left.trimShare()}% of the year is left to give")
            }
        }
        setState { copy(fieldErrors = errors) }
        return errors.isEmpty()
    }

    private fun validatePapers(): Boolean {
        val s = currentState
        // A subject without a draft counts as included.
        val included = s.templateSubjects.filter { s.drafts[it.id]?.include ?: true }
        val error = when {
            included.isEmpty() -> "Tick at least one subject"
            included.any { (s.drafts[it.id]?.max?.toDoubleOrNull() ?: 0.0) <= 0 } -> "Every subject needs its maximum marks"
            included.any { s.drafts[it.id]?.pass?.toDoubleOrNull() == null } -> "Every subject needs its pass marks"
            included.any { s.drafts.getValue(it.id).pass.toDouble() > s.drafts.getValue(it.id).max.toDouble() } ->
                "Pass marks can't be more than the maximum"
            s.paperCount == 0 -> "None of the classes picked takes these subjects"
            else -> null
        }
        // Only the "papers" key changes, so step-one errors stay as they are.
        setState { copy(fieldErrors = if (error == null) fieldErrors - "papers" else fieldErrors + ("papers" to error)) }
        return error == null
    }

    private fun addClasses(examId: Long) {
        // The creating flag blocks a second submit while one is running.
        if (currentState.creating) return
        if (!validateStepOne()) {
            setState { copy(step = 1) }
            return
        }
        if (!validatePapers()) return
        // The snapshot is taken before creating is set, and the job works from that snapshot
        // rather than from later state.
        val s = currentState
        setState { copy(creating = true, error = null) }
        viewModelScope.launch { CreateExamViewModelAddClasses(s, this@CreateExamViewModel, examId)() }
    }

    private fun create() {
        if (currentState.creating) return
        if (!validateStepOne()) {
            setState { copy(step = 1) }
            return
        }
        if (!validatePapers()) return
        val s = currentState
        // progress is shown in the UI and rewritten per class below.
        setState { copy(creating = true, progress = "Creating ${s.name.trim()}…", error = null) }
        viewModelScope.launch {
            val created = exams.createExam(
                name = s.name.trim(),
                type = "OTHER",
                academicYear = currentAcademicYear(),
                weightPercent = s.weight.ifBlank { "0" },
                startsOn = null,
                endsOn = null,
                campusId = campusId(),
                resultFormat = s.format,
                // Marks-only exams take no grade scale.
                gradeScaleId = s.scaleId.takeIf { ResultFormat.usesGrades(s.format) },
            )
            // If the exam itself fails, no papers are attempted and the server's message is shown.
            if (created is AppResult.Failure) {
                setState { copy(creating = false, progress = null, error = created.error.message) }
                return@launch
            }
            val exam = (created as AppResult.Success).data
            // Classes are set up one after another; a class with no papers is skipped, and each
            // failure is recorded by label without stopping the loop.
            val failed = buildList {
                for (klass in s.selectedClasses) {
                    val papers = s.papersFor(klass.id)
                    if (papers.isEmpty()) continue
                    setState { copy(progress = "Setting up ${klass.label()}…") }
                    if (exams.setPapers(exam.id, klass.id, papers) is AppResult.Failure) add(klass.label())
                }
            }
            // Sent even after partial failures, because the exam now exists.
            dataChanges.notifyExamsChanged()
            setState {
                copy(
                    creating = false,
                    progress = null,
                    error = if (failed.isEmpty()) null
                    else "Created, but ${failed.joinToString(", ")} still needs its subjects — open the exam to finish.",
                )
            }
            // Sent after partial failures too, alongside the error that names the unfinished
            // classes.
            sendEffect(CreateExamEffect.Created(exam.id))
        }
    }
}
