package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Reference to a subject by id and name. */
@Serializable
data class SubjectRefDto(
    val id: Long,
    val name: String,
)
