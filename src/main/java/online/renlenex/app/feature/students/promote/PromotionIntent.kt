package online.renlenex.app.feature.students.promote

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.PromotionResult

/** User intents for the promotion screen. */
sealed interface PromotionIntent : UiIntent {
    /** Retries after a failure. */
    data object Retry : PromotionIntent

    /** Changes the year to promote from / to. */
    data class FromYearChanged(val value: String) : PromotionIntent
    /**
     * Counterpart of FromYearChanged for the target year. Like it, this carries the field's text
     * as a String rather than a number, so an empty or non-numeric value can arrive here; nothing
     * in this type checks it.
     */
    data class ToYearChanged(val value: String) : PromotionIntent

    /** Picks the source class. */
    data class SourceClassChanged(val classId: Long) : PromotionIntent

    /** Picks the target class. */
    data class TargetClassChanged(val classId: Long) : PromotionIntent

    /** Toggles copying of fees. */
    data class CopyFeesToggled(val value: Boolean) : PromotionIntent

    /** The roll-forward action was clicked. */
    data object RollForwardClicked : PromotionIntent

    /** Sets one student row's result. */
    data class RowResultChanged(val studentId: Long, val result: PromotionResult) : PromotionIntent

    /** Applies one result to all rows at once. */
    data class AllRowsResultChanged(val result: PromotionResult) : PromotionIntent

    /** Includes/excludes one student row. */
    data class RowIncludedChanged(val studentId: Long, val included: Boolean) : PromotionIntent

    /** Includes/excludes every row at once. */
    data class AllRowsIncludedChanged(val included: Boolean) : PromotionIntent

    /** Submits the promotion. */
    data object Submit : PromotionIntent

    /** Starts another run. */
    data object RunAnother : PromotionIntent

    /** Undoes the promotion of one student. */
    data class UndoStudent(val studentId: Long) : PromotionIntent
}
