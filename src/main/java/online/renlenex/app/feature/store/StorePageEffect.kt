package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

/** One-off effects of the store pages. */
sealed interface StorePageEffect : UiEffect {
    /**
     * One-time text for the user; the deliveries page shows it as a snackbar.
     */
    data class Message(val text: String) : StorePageEffect
}
