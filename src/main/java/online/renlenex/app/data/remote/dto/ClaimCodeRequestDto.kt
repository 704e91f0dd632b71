package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClaimCodeRequestDto(val code: String)
