/*
 * Holds the form state for a kit: its name, price text, active flag, chosen class ids and item
 * lines as id-and-quantity pairs, plus the loaded items and classes. linesTotal is recomputed on
 * each read from lines and items.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreItem

/**
 * A fresh state starts with loading set to true and every list empty, and setPrice stays raw text
 * until a caller parses it.
 */
data class KitFormState(
    val loading: Boolean = true,
    val editingId: Long? = null,
    val name: String = "",
    val setPrice: String = "",
    val active: Boolean = true,
    val classIds: Set<Long> = emptySet(),
    val lines: List<Pair<Long, Int>> = emptyList(),
    val items: List<StoreItem> = emptyList(),
    val classes: List<Pair<Long, String>> = emptyList(),
    val saving: Boolean = false,
    val deleting: Boolean = false,
    val error: String? = null,
) : UiState {
    // Sum of sale price times quantity per line; unknown items or unparsable prices count as 0.
    val linesTotal: Double get() = lines.sumOf { (id, q) -> (items.find { it.id == id }?.salePrice?.toDoubleOrNull() ?: 0.0) * q }
}
