/*
 * Serializable response holding an updated count; missing JSON fields decode to 0 and "SMS".
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OptInAllResponseDto(
    val updated: Int = 0,
    val channel: String = "SMS",
)
