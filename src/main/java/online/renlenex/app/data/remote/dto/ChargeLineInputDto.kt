package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Wire input for adding a charge line. */
@Serializable
data class ChargeLineInputDto(
    val chargeItemId: Long? = null,
    val name: String,
    val amount: String,
    val note: String? = null,
    /** Store variant for a store line. */
    val storeVariantId: Long? = null,
    val storeKitId: Long? = null,
    val quantity: Int? = null,
    /** Sizes for a kit rental; empty by default. */
    val kitSizes: List<StoreKitSizeDto> = emptyList(),
)
