/*
 * Serializable record pairing an academic year with created, updated and removed counts.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveFeePlanResponseDto(
    val academicYear: String,
    val created: Int,
    val updated: Int,
    val removed: Int,
)
