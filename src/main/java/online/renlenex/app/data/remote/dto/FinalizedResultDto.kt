/*
 * Serializable payload pairing one result run with its finalized students.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * An absent students field decodes to an empty list.
 */
@Serializable
data class FinalizedResultDto(
    val run: ResultRunDto,
    val students: List<FinalizedStudentDto> = emptyList(),
)
