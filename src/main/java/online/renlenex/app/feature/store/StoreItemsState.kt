package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreItem

/** UI state for the inventory grid. [canCost] is true when the current user may see item costs. */
data class StoreItemsState(
    val loading: Boolean = true,
    val error: String? = null,
    val items: List<StoreItem> = emptyList(),
    val query: String = "",
    val category: String? = null,
    val canCost: Boolean = false,
) : UiState {
    /** Distinct non-blank categories (compared case-insensitively), sorted. */
    val categories: List<String>
        get() = items.mapNotNull { it.category?.trim()?.takeIf(String::isNotEmpty) }
            .distinctBy { it.lowercase() }
            .sorted()

    /** Items after the category filter and the name/category search are applied. */
    val shown: List<StoreItem>
        get() {
            // Trimmed and lowercased once per read, so a blank query matches every item and "
            // Chalk " still finds "White chalk".
            val q = query.trim().lowercase()
            // An item with no category never passes a selected category filter; with no filter it
            // is matched by name alone.
            return items.filter { i ->
                (category == null || i.category?.trim().equals(category, ignoreCase = true)) &&
                    (q.isEmpty() || i.name.lowercase().contains(q) || (i.category ?: "").lowercase().contains(q))
            }
        }
}
