/*
 * Carries one variant's size label, sale price, stock quantity and status, active flag, and
 * optional average cost.
 */
package online.renlenex.app.domain.model

data class StoreVariant(
    val id: Long,
    val sizeLabel: String?,
    val salePrice: String,
    val ownPrice: Boolean,
    val stockQty: Int,
    val stockStatus: StockStatus,
    val active: Boolean,
    val avgCost: String?,
)
