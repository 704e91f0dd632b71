/*
 * Intents for a count form: Start carries the variant, title and register quantity, the rest carry
 * raw field text, and Save carries nothing.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface CountIntent : UiIntent {
    data class Start(
        val variantId: Long,
        val title: String,
        val registerQty: Int,
    ) : CountIntent

    /**
     * Kept as raw text, so CountState.change stays null until this parses as an integer.
     */
    data class Counted(val v: String) : CountIntent
    data class Reason(val v: String) : CountIntent
    data class Note(val v: String) : CountIntent
    data object Save : CountIntent
}
