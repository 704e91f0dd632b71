package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Request body for pairing a device. */
@Serializable
data class PairDeviceRequestDto(
    val label: String? = null,
    val devicePhone: String? = null,
    val dailyCap: Int = 100,
    val campusId: Long? = null,
)
