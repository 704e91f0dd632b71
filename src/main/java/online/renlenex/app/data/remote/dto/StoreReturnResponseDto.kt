package online.renlenex.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Response to a store return request: the amount credited, the resulting
// balance and the remaining purchases.
@Serializable
data class StoreReturnResponseDto(
    @SerialName("credited") val credited: String,   // Money
    @SerialName("balance") val balance: String,     // Money
    @SerialName("purchases") val purchases: List<StorePurchaseLineViewDto> = emptyList(),
)
