/*
 * Serializable reply holding a name, an academic year, a removed count and a total class count.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoveFeeFromClassesResponseDto(
    val name: String,
    val academicYear: String,
    val removed: Int,
    val totalClasses: Int,
)
