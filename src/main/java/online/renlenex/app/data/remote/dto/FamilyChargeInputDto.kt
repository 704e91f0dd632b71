package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A one-time charge sent along with a payment for a student.
 *
 * [chargeItemId] optionally refers to an existing charge. For a store-kit the client sends the
 * kit's [storeKitId], the [quantity] and the chosen sizes in [kitSizes]; [storeVariantId] refers
 * to a single store variant. The money is a plain string.
 */
@Serializable
data class FamilyChargeInputDto(
    val studentId: Long,
    val chargeItemId: Long? = null,
    val name: String,
    val amount: String,
    val note: String? = null,
    val storeVariantId: Long? = null,
    val storeKitId: Long? = null,
    val quantity: Int? = null,
    val kitSizes: List<StoreKitSizeDto> = emptyList(),
)
