/*
 * Serializable record for one teacher entry; no field has a default, so decoding fails if any JSON
 * key is missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoverNeededDto(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val status: String,
    val lessons: Int,
    val arranged: Int,
)
