/*
 * Carries a student's opt-in flag; a missing channel decodes as SMS.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OptInResponseDto(
    val studentId: Long,
    val optIn: Boolean,
    val channel: String = "SMS",
)
