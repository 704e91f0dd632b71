package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.FinalizePreview
import online.renlenex.app.domain.model.ResultRun
import online.renlenex.app.domain.model.TemplateApplied

/**
 * Defaults describe a screen still loading, with nothing fetched and no class selected.
 * canFinalize is false when no class is selected or while working; a selected class that already
 * has a current run also needs a non-blank reason. finalizingClass is null when the selected id is
 * not in classes. With an empty class list, missingMarks is 0 and canPublish is false.
 */
data class ExamDetailState(
    val isLoading: Boolean = true,
    val exam: Exam? = null,
    val classes: List<ClassReadiness> = emptyList(),
    val canManage: Boolean = false,
    /** The publish confirmation dialog is open. */
    val confirmingPublish: Boolean = false,
    val working: Boolean = false,
    /** Class currently being printed. */
    val printingClassId: Long? = null,
    /** Assessment schemes. */
    val schemes: List<AssessmentScheme> = emptyList(),
    /** Result of the last applied pattern. */
    val patternResult: TemplateApplied? = null,
    /** Result runs for this exam. */
    val runs: List<ResultRun> = emptyList(),
    /** Class currently being finalized (null = none). */
    val finalizingClassId: Long? = null,
    val finalizeReason: String = "",
    /** Preview of finalizing the selected class. */
    val finalizePreview: FinalizePreview? = null,
    val previewLoading: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /** The current result run for a class — null if there is none. */
    fun runFor(classId: Long): ResultRun? =
        runs.firstOrNull { it.classId == classId && it.isCurrent }

    /** The class being finalized, resolved from the class list. */
    val finalizingClass: ClassReadiness? get() = classes.firstOrNull { it.classId == finalizingClassId }

    /** Re-finalizing an already-finalized class needs a written reason. */
    val canFinalize: Boolean
        get() = finalizingClassId != null &&
            (runFor(finalizingClassId) == null || finalizeReason.isNotBlank()) &&
            !working

    /** Marks still missing, exam-wide. */
    val missingMarks: Int get() = classes.sumOf { it.missing }
    /** Classes with no question paper. */
    val classesWithoutPapers: Int get() = classes.count { it.hasNoPapers }

    // Publishing needs at least one class with a question paper.
    val canPublish: Boolean get() = classes.any { it.papers > 0 }
}
