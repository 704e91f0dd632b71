package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoveFeeFromClassesRequestDto(
    val name: String,
    val academicYear: String,
    val campusId: Long? = null,
)
