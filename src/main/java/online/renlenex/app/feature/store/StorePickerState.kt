package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.core.util.addMoney
import online.renlenex.app.core.util.moneyToPaise
import online.renlenex.app.core.util.paiseToMoney
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.domain.model.StoreSale

data class StorePickerState(
    val loading: Boolean = true,
    val error: String? = null,
    val items: List<StoreItem> = emptyList(),
    val kits: List<StoreKit> = emptyList(),
    val tab: PickerTab = PickerTab.ITEMS,
    val query: String = "",
    val children: List<Pair<Long, String>> = emptyList(),
    val studentId: Long? = null,
    val itemId: Long? = null,
    val variantId: Long? = null,
    val qty: Int = 1,
    val kitId: Long? = null,
    val kitSizes: Map<Long, Long> = emptyMap(),
) : UiState {

    /** Items matching [query] (case/trim-insensitive name or category). */
    val shownItems: List<StoreItem>
        get() {
            val q = query.trim().lowercase()
            if (q.isEmpty()) return items
            return items.filter {
                it.name.lowercase().contains(q) || (it.category ?: "").lowercase().contains(q)
            }
        }

    /** Kits matching [query] (case/trim-insensitive name). */
    val shownKits: List<StoreKit>
        get() {
            val q = query.trim().lowercase()
            if (q.isEmpty()) return kits
            return kits.filter { it.name.lowercase().contains(q) }
        }

    val item: StoreItem? get() = items.firstOrNull { it.id == itemId }
    val kit: StoreKit? get() = kits.firstOrNull { it.id == kitId }

    /** Selected kit's size-bearing lines still missing a variant choice. */
    val missingKitSizes: List<String>
        get() = kit?.lines?.filter { it.hasSizes && !kitSizes.containsKey(it.itemId) }
            ?.map { it.itemName }
            .orEmpty()

    /** The current selection rendered as a [StorePick] (item OR kit). */
    val pick: StorePick?
        get() {
            // An item selection wins over a kit. If the item has no matching variant, the result
            // is null without falling through to the kit.
            item?.let { selectedItem ->
                val v = selectedItem.variants.firstOrNull { it.id == variantId } ?: return null
                // Multiplying in paise keeps decimal error out of the total: 1250 paise × 3 = 3750
                // paise.
                val price = paiseToMoney(moneyToPaise(v.salePrice) * qty)
                val name = buildString {
                    append(selectedItem.name)
                    v.sizeLabel?.let { append(" (").append(it).append(")") }
                    if (qty > 1) append(" × ").append(qty)
                }
                return StorePick(
                    studentId,
                    name,
                    price,
                    StoreSale(variantId = v.id, quantity = qty),
                )
            }
            kit?.let { selectedKit ->
                if (missingKitSizes.isNotEmpty()) return null
                return StorePick(
                    studentId,
                    selectedKit.name,
                    kitPrice(selectedKit),
                    StoreSale(
                        kitId = selectedKit.id,
                        kitSizes = kitSizes.toList(),
                    ),
                )
            }
            return null
        }

    /** Kit total — the kit's [StoreKit.setPrice] when set, otherwise the sum of each
     *  line's quantity × its unit price: the sale price of the variant chosen for it,
     *  else the catalog item's sale price, else the line's own total per unit when the
     *  catalog item is unknown. */
    fun kitPrice(k: StoreKit): String {
        // A set price replaces the sum of the lines, so chosen sizes don't change it.
        k.setPrice?.let { return it }
        var total = "0.00"
        for (line in k.lines) {
            val item = items.firstOrNull { it.id == line.itemId }
            // A chosen variant id that isn't among the item's variants falls back to the item's
            // sale price.
            val unit = item?.variants?.firstOrNull { it.id == kitSizes[line.itemId] }?.salePrice
                ?: item?.salePrice
                ?: paiseToMoney(moneyToPaise(line.lineTotal) / line.quantity.coerceAtLeast(1))
            total = addMoney(total, paiseToMoney(moneyToPaise(unit) * line.quantity))
        }
        return total
    }
}
