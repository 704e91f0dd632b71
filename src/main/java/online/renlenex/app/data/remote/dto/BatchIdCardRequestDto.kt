/*
 * Serializable payload of Long ids, a sides string and a cutGuides flag; campusId is null when
 * omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BatchIdCardRequestDto(
    val ids: List<Long>,
    val sides: String,
    val cutGuides: Boolean,
    val campusId: Long? = null
)
