/*
 * The two user actions on a single store item screen: reload its data or delete it.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface StoreItemIntent : UiIntent {
    data object Refresh : StoreItemIntent
    data object Delete : StoreItemIntent
}
