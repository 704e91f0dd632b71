/*
 * Carries one student's message history with guardian contact details, an app-installed flag and
 * an optional count of SMS left today.
 */
package online.renlenex.app.domain.model

data class MessageConversation(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val photoUrl: String? = null,
    val guardianName: String? = null,
    val guardianPhone: String? = null,
    val appInstalled: Boolean = false,
    val smsRemainingToday: Int? = null,
    val messages: List<ThreadMessage> = emptyList(),
)
