package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

/** User intents for the kit catalogue. */
sealed interface StoreKitsIntent : UiIntent {
    /**
     * Reloads the kit catalogue, the only intent this screen takes.
     */
    data object Refresh : StoreKitsIntent
}
