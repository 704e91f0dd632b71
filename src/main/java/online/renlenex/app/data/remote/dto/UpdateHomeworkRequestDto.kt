/*
 * Request body for updating a homework entry, serialized by kotlinx.serialization; dueOn and
 * attachmentUrls are optional.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateHomeworkRequestDto(
    val assignedOn: String,
    val dueOn: String? = null,
    val body: String,
    val attachmentUrls: List<String> = emptyList(),
)
