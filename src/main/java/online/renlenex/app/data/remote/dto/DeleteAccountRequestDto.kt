package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// Request body for deleting an account. `password` is optional.
@Serializable
data class DeleteAccountRequestDto(
    val password: String? = null,
)
