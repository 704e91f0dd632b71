package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A person sent with a student, guardian or employee. */
@Serializable
data class PersonDto(
    val firstName: String,
    val lastName: String? = null,
    val dob: String? = null,
    val gender: String? = null,
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val nationalId: String? = null,
    val religion: String? = null,
    val bloodGroup: String? = null,
)
