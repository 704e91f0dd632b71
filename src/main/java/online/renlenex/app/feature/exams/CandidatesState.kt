package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ExamCandidate
import online.renlenex.app.domain.model.ExamCandidates
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.SubjectRef

/** The MVI state for the Supplementary Exam — the sit list. */
data class CandidatesState(
    val loading: Boolean = true,
    val examId: Long = 0L,
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val forClass: ExamCandidates? = null,
    /** The add-a-child card is open. */
    val addOpen: Boolean = false,
    val addStudentId: Long? = null,
    val addSubjectId: Long? = null,
    val roll: List<StudentSummary> = emptyList(),
    val subjects: List<SubjectRef> = emptyList(),
    /** Seeding or editing in flight. */
    val busy: Boolean = false,
    val error: String? = null,
) : UiState {
    val examName: String get() = forClass?.examName.orEmpty()
    val sourceExamName: String get() = forClass?.supplementsExamName.orEmpty()
    val replacementRule: String? get() = forClass?.replacementRule
    val candidates: List<ExamCandidate> get() = forClass?.candidates.orEmpty()

    val summary: String
        get() {
            // One child can sit several papers, so children are counted by distinct studentId. Two
            // rows for the same student read "1 child · 2 papers".
            val children = candidates.map { it.studentId }.distinct().size
            val papers = candidates.size
            return "$children ${if (children == 1) "child" else "children"} · $papers ${if (papers == 1) "paper" else "papers"}"
        }

    /**
     * Null when seeding can proceed. Otherwise the explanation shown under the disabled button.
     */
    val seedBlockedReason: String?
        get() = when {
            // Null while forClass is absent, but canSeed checks forClass itself, so seeding stays off
            // until it loads.
            forClass == null -> null
            // Status is checked before finalization, so a published exam shows the published
            // message even when its source is unfinalized.
            forClass.status != ExamStatus.DRAFT ->
                "This exam is published — its candidate list is settled."
            forClass.sourceFinalizedAt == null ->
                "$sourceExamName has not been finalized for this class yet. Finalize its result first — a re-sit is owed to the children the school actually published a failure for."
            else -> null
        }

    val canSeed: Boolean get() = forClass != null && seedBlockedReason == null && !busy
    /**
     * False when data is null, since null never equals DRAFT.
     */
    val canEdit: Boolean get() = forClass?.status == ExamStatus.DRAFT && !busy
    val canConfirmAdd: Boolean get() = addStudentId != null && addSubjectId != null && !busy
}
