package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Fields left `null` are omitted when encoding unless the encoder is set to encode defaults. */
@Serializable
data class UpdateSubjectRequestDto(
    val name: String? = null,
    val code: String? = null,
    val active: Boolean? = null,
    val displayOrder: Int? = null,
    val gradedOnly: Boolean? = null,
    val role: String? = null,
    val subjectGroup: String? = null,
    val countsInAggregate: Boolean? = null,
)
