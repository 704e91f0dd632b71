package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DuplicateGuardiansResponseDto(
    val pairs: List<DuplicateGuardianPairDto> = emptyList(),
)
