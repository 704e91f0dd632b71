/*
 * Holds a decoded channel test result; if ok or detail is missing, it falls back to false or an
 * empty string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChannelTestResultDto(
    val ok: Boolean = false,
    val detail: String = "",
)
