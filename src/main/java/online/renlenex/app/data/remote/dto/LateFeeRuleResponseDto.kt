package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Late-fee rule of a campus; [value] is a decimal amount kept as text. */
@Serializable
data class LateFeeRuleResponseDto(
    val campusId: Long,
    val enabled: Boolean = false,
    val graceDays: Int = 0,
    val type: String = "FLAT",
    val value: String = "0.00",
)
