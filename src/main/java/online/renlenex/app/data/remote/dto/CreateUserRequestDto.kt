/*
 * Holds the fields sent to create a user, serialized with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Unless given, campusId and employeeId stay null and mustChangePassword is true.
 */
@Serializable
data class CreateUserRequestDto(
    val email: String,
    val password: String,
    val role: String,
    val campusId: Long? = null,
    val employeeId: Long? = null,
    val mustChangePassword: Boolean = true,
)
