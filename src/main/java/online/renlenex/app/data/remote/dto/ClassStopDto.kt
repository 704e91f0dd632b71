package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One stop of a class and the riders assigned to it. */
@Serializable
data class ClassStopDto(
    val stopId: Long,
    val name: String,
    val pickupTime: String? = null,
    val dropTime: String? = null,
    val students: List<ClassRiderDto> = emptyList()
)
