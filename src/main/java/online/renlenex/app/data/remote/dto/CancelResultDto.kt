/*
 * Serializable cancel response; missing fields decode as zero cancelled and null detail.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelResultDto(
    val cancelled: Int = 0,
    val detail: String? = null,
)
