/*
 * Edits which subjects one class sits in one exam. For each paper it holds max and pass marks and
 * an optional split into named parts, and it saves the result. On construction it fetches
 * subjects, the class's taught subjects, assessment schemes, the exam review and any saved papers,
 * then builds PaperDraft lists in state. Intents rewrite those drafts through edit and
 * editComponent, which replace only the paper with a matching subject id. Saving writes papers
 * first and, only if that succeeds, writes parts for papers whose components differ from the
 * snapshot in original.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ExamComponent
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ExamRepository

/**
 * The MVI ViewModel for the Exam Papers screen. All async work runs in [viewModelScope]; one-shot
 * events go out as [ExamPapersEffect]s.
 */
class ExamPapersViewModel(
    private val examId: Long,
    private val classId: Long,
    private val examRepository: ExamRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<ExamPapersState, ExamPapersIntent, ExamPapersEffect>(ExamPapersState()) {

    init {
        load()
    }

    override fun onIntent(intent: ExamPapersIntent) {
        when (intent) {
            is ExamPapersIntent.Toggled -> toggle(intent.subjectId)
            is ExamPapersIntent.MaxChanged -> edit(intent.subjectId) {
                // Non-digit characters are dropped, so "12a5" becomes "125"; an empty string stays
                // empty and is not rejected here.
                it.copy(max = intent.value.filter { ch -> ch.isDigit() })
            }
            is ExamPapersIntent.PassChanged -> edit(intent.subjectId) {
                it.copy(pass = intent.value.filter { ch -> ch.isDigit() })
            }
            is ExamPapersIntent.ExpandToggled -> edit(intent.subjectId) { it.copy(expanded = !it.expanded) }
            is ExamPapersIntent.PatternPicked -> applyPattern(intent.schemeId, listOf(intent.subjectId))
            is ExamPapersIntent.PatternPickedForAll ->
                applyPattern(intent.schemeId, currentState.papers.map { it.subjectId })
            is ExamPapersIntent.ComponentMaxChanged -> editComponent(intent.subjectId, intent.index) {
                it.copy(max = intent.value.filter { ch -> ch.isDigit() })
            }
            is ExamPapersIntent.ComponentNameChanged -> editComponent(intent.subjectId, intent.index) {
                // The name keeps the raw text, while the code takes the first 12 characters,
                // uppercases them and strips anything not a letter or digit: "Part A (oral)" gives
                // "PART A (ORAL", then "PARTAORAL". A name with no letters or digits yields an
                // empty code.
                it.copy(
                    name = intent.value,
                    code = intent.value.take(12).uppercase().filter { ch -> ch.isLetterOrDigit() },
                )
            }
            is ExamPapersIntent.ComponentAdded -> edit(intent.subjectId) { paper ->
                paper.copy(
                    components = paper.components + ComponentDraft(
                        code = "PART${paper.components.size + 1}",
                        name = "Part ${paper.components.size + 1}",
                        max = "",
                    ),
                    expanded = true,
                )
            }
            is ExamPapersIntent.ComponentRemoved -> edit(intent.subjectId) { paper ->
                paper.copy(components = paper.components.filterIndexed { i, _ -> i != intent.index })
            }
            is ExamPapersIntent.SplitCleared -> edit(intent.subjectId) { it.copy(components = emptyList()) }
            // Save is an object intent, so it is matched by equality rather than by type.
            ExamPapersIntent.Save -> save()
        }
    }

    /** Campus to use for listing subjects — the super admin's active campus, else null. */
    private fun campusId(): Long? = if (authRepository.currentUser()?.isSuperAdmin == true)
        /**
         * Users who are not super admins pass null, leaving the campus choice to the repository
         * calls.
         */
        campusRepository.activeCampusId() else null

    private fun load() {
        setState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // The calls run one after another in this coroutine. A failure from subjects,
            // classSubjects, schemes or review is turned into an empty value or false, and only a
            // failure from papers reaches errorMessage.
            val subjects = (examRepository.subjects(campusId(), activeOnly = false) as? AppResult.Success)
                ?.data ?: emptyList()
            // An empty set here later means that no subject filter is applied.
            val taught = (examRepository.classSubjects(classId) as? AppResult.Success)?.data
                ?.map { it.subjectId }?.toSet() ?: emptySet()
            val schemes = (examRepository.assessmentSchemes(campusId(), activeOnly = false) as? AppResult.Success)
                ?.data ?: emptyList()
            // Schemes are stored before the papers result arrives, so they are in state even when
            // loading papers fails.
            setState { it.copy(schemes = schemes) }
            // This is true only when review succeeds, has an entry for this class, and that
            // entry's status is "READY"; any failure or a missing class gives false.
            val wasReady = (examRepository.review(examId) as? AppResult.Success)
                ?.data?.classes?.firstOrNull { it.classId == classId }?.status == "READY"
            when (val existing = examRepository.papers(examId, classId)) {
                is AppResult.Success -> {
                    val papers = existing.data.papers.map {
                        PaperDraft(
                            subjectId = it.subjectId,
                            name = it.subjectName,
                            max = it.maxMarks.whole(),
                            pass = it.passMarks.whole(),
                            gradedOnly = it.gradedOnly,
                            components = it.components.map { c ->
                                ComponentDraft(c.code, c.name, c.maxMarks.whole())
                            },
                            // Expand papers that already have parts.
                            expanded = it.components.isNotEmpty(),
                            examDate = it.examDate,
                        )
                    }
                    // className joins the non-null class name and section with a space, e.g.
                    // "Grade 7" and "B" become "Grade 7 B". original is built only from saved
                    // papers, so subjects drafted from scratch have no entry and compare against
                    // an empty list when saving.
                    setState { state ->
                        state.copy(
                            isLoading = false,
                            className = listOfNotNull(existing.data.className, existing.data.section)
                                .joinToString(" "),
                            subjects = subjects,
                            // No papers saved yet → start from this class's taught subjects.
                            papers = papers.ifEmpty {
                                // If classSubjects failed or returned nothing, taught is empty and
                                // every subject becomes a draft.
                                subjects.filter { s -> taught.isEmpty() || s.id in taught }
                                    .map { PaperDraft(it.id, it.name, gradedOnly = it.gradedOnly) }
                            },
                            original = papers.associate { it.subjectId to it.components },
                            wasReady = wasReady,
                        )
                    }
                }
                is AppResult.Failure -> setState { s ->
                    s.copy(isLoading = false, errorMessage = existing.error.message)
                }
            }
        }
    }

    /**
     * A subject already in papers is removed; otherwise it is added from subjects, and an id not
     * found there leaves state unchanged.
     */
    private fun toggle(subjectId: Long) = setState { state ->
        if (state.papers.any { it.subjectId == subjectId }) {
            state.copy(papers = state.papers.filterNot { it.subjectId == subjectId })
        } else {
            state.subjects.firstOrNull { it.id == subjectId }?.let { subject ->
                state.copy(papers = state.papers + PaperDraft(subjectId = subject.id, name = subject.name, gradedOnly = subject.gradedOnly))
            } ?: state
        }
    }

    /**
     * Order is kept, and other papers are left as they are; an unknown subject id changes nothing.
     */
    private fun edit(subjectId: Long, change: (PaperDraft) -> PaperDraft) = setState { state ->
        state.copy(papers = state.papers.map { if (it.subjectId == subjectId) change(it) else it })
    }

    // ---- Split into parts (MVI) ----

    private fun editComponent(subjectId: Long, index: Int, change: (ComponentDraft) -> ComponentDraft) =
        edit(subjectId) { paper ->
            paper.copy(components = paper.components.mapIndexed { i, c -> if (i == index) change(c) else c })
        }

    /** Applies a saved scheme's parts and total marks to the given papers. */
    private fun applyPattern(schemeId: Long, subjectIds: List<Long>) {
        // An unknown scheme id returns without touching state.
        val scheme = currentState.schemes.firstOrNull { it.id == schemeId } ?: return
        // The part drafts are built once and passed to every targeted paper.
        val parts = scheme.components.map { ComponentDraft(it.code, it.name, it.maxMarks.whole()) }
        setState { s ->
            s.copy(papers = s.papers.map { paper ->
                if (paper.subjectId in subjectIds) {
                    paper.withPattern(parts, scheme.totalMarks.whole())
                } else {
                    paper
                }
            })
        }
    }

    private fun save() {
        // This snapshot is what the coroutine saves, so edits made while the save is running are
        // not included.
        val state = currentState
        // The saving flag blocks a second submit until the first one ends.
        if (!state.canSave || state.saving) {
            return
        }
        setState { it.copy(saving = true, errorMessage = null) }
        viewModelScope.launch {
            val papers = state.papers.map {
                // Each paper is sent with id 0, and the same holds for each component below.
                ExamPaper(
                    id = 0, subjectId = it.subjectId, subjectName = it.name,
                    maxMarks = it.max, passMarks = it.pass, examDate = it.examDate,
                )
            }
            // Papers first…
            when (val saved = examRepository.setPapers(examId, classId, papers)) {
                is AppResult.Failure -> {
                    setState { it.copy(saving = false, errorMessage = saved.error.message) }
                    // If the papers fail to save, no component calls are made.
                    return@launch
                }
                is AppResult.Success -> Unit
            }
            // …then the split parts, for any paper whose components actually changed. Graded-only
            // subjects are skipped.
            val changed = state.papers.filterNot { it.gradedOnly }.filter { paper ->
                paper.components != state.original[paper.subjectId].orEmpty()
            }
            // Changed papers are sent one at a time, and every call is made even after one fails.
            // For example, if both Maths and Science changed and only Science fails, Maths' parts
            // are already written and the message reads "Science: <error>".
            val results = changed.map { paper ->
                paper to examRepository.setComponents(
                    examId, classId, paper.subjectId,
                    paper.components.map { ExamComponent(0, it.code, it.name, it.max) },
                )
            }
            // Only the first failure is reported; later ones are not shown.
            val failure = results.firstOrNull { it.second is AppResult.Failure }
            if (failure != null) {
                val error = (failure.second as AppResult.Failure).error.message
                setState { it.copy(saving = false, errorMessage = "${failure.first.name}: $error") }
                return@launch
            }
            setState { it.copy(saving = false) }
            // Other screens are notified, and Saved is sent, only after papers and all changed
            // parts have succeeded.
            dataChanges.notifyExamsChanged()
            sendEffect(ExamPapersEffect.Saved)
        }
    }
}
