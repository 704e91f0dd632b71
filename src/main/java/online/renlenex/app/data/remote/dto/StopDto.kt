/*
 * Serializable stop with its fare band and the students attached to it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent times decode as null; absent students decode as an empty list.
 */
@Serializable
data class StopDto(
    val id: Long,
    val name: String,
    val position: Int,
    val pickupTime: String? = null,
    val dropTime: String? = null,
    val band: FareBandDto,
    val students: List<StopStudentDto> = emptyList(),
)
