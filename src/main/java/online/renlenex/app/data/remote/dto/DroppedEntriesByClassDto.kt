/*
 * Serializable payload giving one class's id, name and entry count; section defaults to null when
 * absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DroppedEntriesByClassDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val entries: Int,
)
