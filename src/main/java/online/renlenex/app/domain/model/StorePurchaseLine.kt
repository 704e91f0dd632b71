package online.renlenex.app.domain.model

/**
 * One item line charged on a customer's invoice.
 *
 * @param id the invoice line id.
 * @param unitCost the line's unit cost, or `null` when none was captured.
 * @param costMissing no unit cost was captured for this line.
 */
data class StorePurchaseLine(
    val id: Long,
    val variantId: Long,
    val itemId: Long,
    val itemName: String,
    val sizeLabel: String?,
    val quantity: Int,
    val unitCost: String?,
    val costMissing: Boolean,
)
