/*
 * Decoded result of merging guardians; an absent studentsMoved or loginRevoked decodes as 0 or
 * false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MergeGuardiansResponseDto(
    val winnerGuardianId: Long,
    val studentsMoved: Int = 0,
    val loginRevoked: Boolean = false,
)
