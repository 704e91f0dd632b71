/*
 * Defines the actions a board-setup screen can dispatch as MVI intents: loading, picking a board,
 * editing label, aggregate, anchor, result and card-printing settings, applying a preset, saving
 * rules and dismissing an error.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface BoardSetupIntent : UiIntent {
    data object Load : BoardSetupIntent
    data class BoardPicked(val code: String) : BoardSetupIntent

    data class LabelChanged(val value: String) : BoardSetupIntent
    /**
     * Carries no data, so the handler decides which preset applies.
     */
    data object ApplyPreset : BoardSetupIntent

    data class AggregateRuleChanged(val rule: String) : BoardSetupIntent
    /**
     * The count arrives as a String, unparsed, just as the user typed it.
     */
    data class AggregateCountChanged(val value: String) : BoardSetupIntent
    data class AnchorChanged(val subjectId: Long) : BoardSetupIntent
    data class ResultRuleChanged(val rule: String) : BoardSetupIntent
    data class CompartmentMaxChanged(val value: String) : BoardSetupIntent
    data class CardTemplateChanged(val template: String) : BoardSetupIntent
    data class PrintPercentageChanged(val on: Boolean) : BoardSetupIntent
    data class PrintCgpaChanged(val on: Boolean) : BoardSetupIntent

    data object SaveRules : BoardSetupIntent
    data object DismissError : BoardSetupIntent
}
