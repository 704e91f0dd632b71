/*
 * Holds one guardian's dues decoded by kotlinx.serialization; a missing children list decodes as
 * empty.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * totalDue stays a String here, so callers must parse it before doing arithmetic.
 */
@Serializable
data class GuardianDuesResponseDto(
    val guardianId: Long,
    val guardianName: String,
    val totalDue: String,
    val children: List<GuardianChildDueDto> = emptyList(),
)
