/*
 * Editable item fields and size drafts, without the id and stock data that StoreItem carries.
 */
package online.renlenex.app.domain.model

data class StoreItemDraft(
    val name: String,
    val category: String?,
    val salePrice: String,
    val lowStockLevel: Int?,
    val active: Boolean,
    val sizes: List<StoreSizeDraft>,
)
