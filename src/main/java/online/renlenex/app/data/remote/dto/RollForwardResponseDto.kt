/*
 * Serializable roll-forward result with both years, the created ClassDto entries, a skipped count
 * and a count of fee heads copied.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RollForwardResponseDto(
    val fromYear: String,
    val toYear: String,
    val created: List<ClassDto>,
    val skipped: Int,
    val feeHeadsCopied: Int,
)
