package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One past purchased line, with its holdings.
 */
@Serializable
data class StorePurchaseLineViewDto(
    val invoiceId: Long,
    val invoiceNo: String? = null,
    val invoiceItemId: Long,
    val soldOn: String,
    val name: String,
    val amount: String,
    val storeVariantId: Long? = null,
    val storeKitId: Long? = null,
    val holdings: List<StoreHoldingDto> = emptyList(),
    val fullyReturned: Boolean = false
)
