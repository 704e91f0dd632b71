/*
 * User actions on the store item list: reload, change the search text, or choose a category.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiIntent

sealed interface StoreItemsIntent : UiIntent {
    data object Refresh : StoreItemsIntent
    data class Query(val value: String) : StoreItemsIntent
    data class Category(val value: String?) : StoreItemsIntent
}
