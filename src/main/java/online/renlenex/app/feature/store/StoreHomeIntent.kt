/*
 * Holds the store home screen's intents; Refresh is the only one.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface StoreHomeIntent : UiIntent {
    data object Refresh : StoreHomeIntent
}
