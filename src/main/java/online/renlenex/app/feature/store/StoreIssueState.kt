/*
 * Holds the kit issuing screen state and derives display values from the preview, ticked ids and
 * chosen sizes. The sizes map gives each ticked id one variant per sized item, which feeds both
 * the missing-size count and the per-size totals.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreIssueLine
import online.renlenex.app.domain.model.StoreIssuePreview
import online.renlenex.app.domain.model.StoreKit

data class StoreIssueState(
    val loading: Boolean = true,
    val error: String? = null,
    val classes: List<Pair<Long, String>> = emptyList(),
    val kits: List<StoreKit> = emptyList(),
    val classId: Long? = null,
    val kitId: Long? = null,
    val previewing: Boolean = false,
    val preview: StoreIssuePreview? = null,
    val ticked: Set<Long> = emptySet(),
    /** ticked id -> item id -> variant id */
    val sizes: Map<Long, Map<Long, Long>> = emptyMap(),
    val saving: Boolean = false,
) : UiState {
    val sizedLines: List<StoreIssueLine>
        get() = preview?.lines?.filter { it.hasSizes } ?: emptyList()

    /**
     * Counts ticked ids with no variant chosen for at least one sized line; zero means every
     * ticked id is fully sized.
     */
    val missingSizes: Int
        get() = ticked.count { id ->
            sizedLines.any { sizes[id]?.get(it.itemId) == null }
        }

    val unitPrice: String?
        get() = preview?.kit?.price

    val needs: List<Triple<String, Int, Int>>
        get() {
            val p = preview ?: return emptyList()
            val out = mutableListOf<Triple<String, Int, Int>>()
            for (line in p.lines) {
                if (!line.hasSizes) {
                    // Unsized lines need the quantity once per ticked id, e.g. quantity 2 with 3
                    // ticked gives 6; unknown stock shows as 0.
                    out.add(Triple(line.itemName, line.quantity * ticked.size, line.stockQty ?: 0))
                    continue
                }
                for (sz in line.sizes) {
                    // Counts the ticked ids that chose this variant and multiplies by the line
                    // quantity; sizes nobody chose are left out.
                    val n = ticked.count { id ->
                        sizes[id]?.get(line.itemId) == sz.variantId
                    } * line.quantity
                    if (n > 0) {
                        out.add(Triple("${line.itemName} · ${sz.sizeLabel}", n, sz.stockQty))
                    }
                }
            }
            return out
        }
}
