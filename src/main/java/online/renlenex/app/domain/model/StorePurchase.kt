/*
 * Models a stock receipt; its piece count and missing-cost flag are recomputed from its lines on
 * every read.
 */
package online.renlenex.app.domain.model

/** A stock receipt. */
data class StorePurchase(
    val id: Long,
    val kind: String,
    val supplier: String?,
    val receivedOn: String,
    val note: String?,
    val lines: List<StorePurchaseLine>,
    /** Purchase total, or null. */
    val total: String?,
) {
    /**
     * Zero for a receipt with no lines.
     */
    val pieces: Int get() = lines.sumOf { it.quantity }
    /**
     * False when there are no lines.
     */
    val costMissing: Boolean get() = lines.any { it.costMissing }
}
