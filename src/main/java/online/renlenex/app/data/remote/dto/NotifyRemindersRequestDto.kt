/*
 * Serializable reminder request body in which every field has a default, so callers set only the
 * filters they need.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotifyRemindersRequestDto(
    val campusId: Long? = null,
    val dryRun: Boolean = false,
    val studentIds: List<Long> = emptyList(),
    val classId: Long? = null,
)
