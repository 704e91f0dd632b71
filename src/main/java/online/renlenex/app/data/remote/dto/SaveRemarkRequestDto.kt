/*
 * Request body holding a single remark string, made serializable through kotlinx.serialization for
 * a remote call.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveRemarkRequestDto(
    val remark: String
)
