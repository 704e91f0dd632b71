/*
 * Serializable request that links a guardian by id, with relation defaulting to "GUARDIAN" and
 * isPrimary to false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LinkGuardianRequestDto(
    val guardianId: Long,
    val relation: String = "GUARDIAN",
    val isPrimary: Boolean = false,
)
