package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClaimByDetailsRequestDto(
    val admissionNo: String,
    val dateOfBirth: String,
    val phone: String,
)
