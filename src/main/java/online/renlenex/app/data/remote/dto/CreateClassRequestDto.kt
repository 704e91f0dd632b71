/*
 * Request body for creating a class, serialized with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only name and academicYear are required; the other fields default to null.
 */
@Serializable
data class CreateClassRequestDto(
    val name: String,
    val section: String? = null,
    val academicYear: String,
    val campusId: Long? = null,
    val monthlyTuitionFee: String? = null,
    val classTeacherId: Long? = null,
)
