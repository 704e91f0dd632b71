package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One row of the parent's inbox.
 */
@Serializable
data class ParentInboxItemDto(
    val id: Long,
    val event: String,
    val eventKey: String = "",
    val body: String,
    val studentName: String? = null,
    val studentId: Long? = null,
    val sentAt: String,
    val read: Boolean = false,
)
