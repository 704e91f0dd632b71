package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

/** Effect a store sheet emits when it is done, carrying a message. */
sealed interface StoreSheetEffect : UiEffect {
    /**
     * The collector passes message to its onDone callback.
     */
    data class Done(val message: String) : StoreSheetEffect
}
