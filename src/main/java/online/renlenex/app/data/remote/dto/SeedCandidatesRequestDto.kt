/*
 * Serializable request body with one optional class id, which defaults to null when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SeedCandidatesRequestDto(
    val classId: Long? = null,
)
