package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One row of the staff message-thread list. */
@Serializable
data class MessageThreadSummaryDto(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val photoUrl: String? = null,
    val guardianName: String? = null,
    val lastMessage: String,
    val lastAt: String,
    val lastFromSchool: Boolean,
    val unread: Int = 0,
)
