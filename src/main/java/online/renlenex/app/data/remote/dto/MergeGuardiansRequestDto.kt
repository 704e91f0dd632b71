/*
 * Serializable payload carrying loserGuardianId, plus evidence and campusId, which both default to
 * null when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MergeGuardiansRequestDto(
    val loserGuardianId: Long,
    val evidence: String? = null,
    val campusId: Long? = null,
)
