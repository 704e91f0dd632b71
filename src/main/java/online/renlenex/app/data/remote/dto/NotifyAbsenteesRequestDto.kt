/*
 * Serializable request body whose fields all have defaults, so callers set only the values they
 * need.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotifyAbsenteesRequestDto(
    val date: String? = null,
    val classIds: List<Long> = emptyList(),
    val campusId: Long? = null,
    val dryRun: Boolean = false,
)
