package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Parent-side thread envelope.
 */
@Serializable
data class ParentThreadDto(
    val studentId: Long,
    val studentName: String = "",
    val canReply: Boolean = false,
    val messages: List<ParentThreadMessageDto> = emptyList(),
    val replyToId: Long? = null,
    val className: String? = null,
    val teacherName: String? = null,
    val teacherPhotoUrl: String? = null
)
