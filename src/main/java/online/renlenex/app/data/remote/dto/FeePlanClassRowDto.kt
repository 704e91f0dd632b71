/*
 * Serializable row of one class and its fee heads; a missing section becomes null and missing
 * heads an empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeePlanClassRowDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val heads: List<FeeHeadResponseDto> = emptyList(),
)
