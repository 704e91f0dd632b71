/*
 * Serializable request payload for creating one homework for several classes.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Dates and attachment URLs have defaults, so decoding tolerates their absence.
 */
@Serializable
data class CreateHomeworkRequestDto(
    val classIds: List<Long>,
    val subjectId: Long,
    val assignedOn: String? = null,
    val dueOn: String? = null,
    val body: String,
    val attachmentUrls: List<String> = emptyList(),
)
