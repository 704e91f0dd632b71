package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

/**
 * User actions on the New Exam wizard.
 */
sealed interface NewExamIntent : UiIntent {
    // ─── Step 1: Basic info ──────────────────────────────────────────────
    data class NameChanged(val value: String) : NewExamIntent
    data class TypeChanged(val value: String) : NewExamIntent
    data class SupplementsExamPicked(val examId: Long) : NewExamIntent
    data class ReplacementRulePicked(val rule: String) : NewExamIntent
    /**
     * Field edits carry the raw text as typed, not a parsed number.
     */
    data class WeightChanged(val value: String) : NewExamIntent
    data class StartsChanged(val value: String) : NewExamIntent
    data class EndsChanged(val value: String) : NewExamIntent
    /**
     * A data object holds no step, so which step Continue leaves must come from state.
     */
    data object Continue : NewExamIntent
    /** Backward navigation in the wizard. */
    data object Back : NewExamIntent

    // ─── Step 2: Classes & subjects ──────────────────────────────────────
    data class ClassToggled(val classId: Long) : NewExamIntent
    /**
     * Carries the target state, so every class ends up selected or cleared, unlike ClassToggled,
     * which flips a single class.
     */
    data class AllClassesToggled(val select: Boolean) : NewExamIntent
    data class MaxChanged(val subjectId: Long, val value: String) : NewExamIntent
    data class PassChanged(val subjectId: Long, val value: String) : NewExamIntent
    data class PaperToggled(val subjectId: Long) : NewExamIntent

    // ─── Step 3: Marks & grading ─────────────────────────────────────────
    /** Toggle the per-class overrides section. */
    data object OverridesToggled : NewExamIntent
    /** User picked a grading scheme. */
    data class SchemePicked(val schemeId: Long) : NewExamIntent
    /** Show / hide the overrides of one class. */
    data class ClassOverrideToggled(val classId: Long) : NewExamIntent
    /**
     * Keyed by both class and subject, while MaxChanged and PassChanged carry only the subject.
     */
    data class ClassMaxChanged(
        val classId: Long,
        val subjectId: Long,
        val value: String,
    ) : NewExamIntent
    data class ClassPassChanged(
        val classId: Long,
        val subjectId: Long,
        val value: String,
    ) : NewExamIntent
    /** Create the exam. */
    data object Create : NewExamIntent

    // ─── Common ──────────────────────────────────────────────────────────
    /** Consume the one-shot error. */
    data object DismissError : NewExamIntent
}
