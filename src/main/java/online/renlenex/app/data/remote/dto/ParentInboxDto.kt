package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** The parent's inbox: messages sent to the guardian and the per-child conversations. */
@Serializable
data class ParentInboxDto(
    val unread: Int = 0,
    val items: List<ParentInboxItemDto> = emptyList(),
    val conversations: List<ParentConversationDto> = emptyList(),
)

@Serializable
data class ParentConversationDto(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val teacherName: String? = null,
    val teacherPhotoUrl: String? = null,
    val lastBody: String,
    val lastFromSchool: Boolean,
    val lastAt: String,
    val unread: Int = 0,
)
