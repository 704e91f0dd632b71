/*
 * Holds the state of the screen for receiving stock from a supplier: the store items, the supplier
 * text and known suppliers, the receive date and editable lines. Derived values build variant
 * choices, total the quantities and suggest suppliers.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreItem

data class ReceiveState(
    val loading: Boolean = true,
    val items: List<StoreItem> = emptyList(),
    val opening: Boolean = false,
    val supplier: String = "",
    val suppliers: List<String> = emptyList(),
    val receivedOn: String = "",
    val lines: List<ReceiveLine> = listOf(ReceiveLine(null, "", "")),
    val canCost: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
) : UiState {

    /**
     * Each active item gives one pair per live variant, a display name from variantName and the
     * variant id.
     */
    val choices: List<Pair<String, Long>>
        get() = items.filter { it.active }.flatMap { item ->
            item.liveVariants().map { v ->
                variantName(item.name, v.sizeLabel) to v.id
            }
        }

    /**
     * Quantities that don't parse, such as "" or "3a", count as zero.
     */
    val pieces: Int get() = lines.sumOf { it.qty.toIntOrNull() ?: 0 }

    /** Known suppliers containing the typed text (exact match excluded), at most 8. */
    val supplierMatches: List<String>
        get() = suppliers
            .filter {
                // Both sides are trimmed and compared ignoring case, so "acme " matches "Acme
                // Ltd".
                it.contains(supplier.trim(), ignoreCase = true) &&
                    !it.equals(supplier.trim(), ignoreCase = true)
            }
            .take(8)
}
