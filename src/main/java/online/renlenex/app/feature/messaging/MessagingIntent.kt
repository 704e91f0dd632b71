/*
 * Defines the closed set of intents for the messaging feature, each an action or input that the
 * screen sends as a UiIntent. Data classes carry a payload and data objects carry none. Because
 * the interface is sealed, a when over MessagingIntent can cover every case without an else
 * branch.
 */
package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.StudentSummary

sealed interface MessagingIntent : UiIntent {
    data class SegmentSelected(val segment: MessagingSegment) : MessagingIntent
    data object Refresh : MessagingIntent
    // Threads
    data object LoadThreads : MessagingIntent
    data class UnreadOnlyChanged(val value: Boolean) : MessagingIntent
    // New message
    data object NewMessageClicked : MessagingIntent
    data object NewMessageDismissed : MessagingIntent
    data class AudienceChanged(val audience: AnnouncementAudience) : MessagingIntent
    data class BodyChanged(val value: String) : MessagingIntent
    data class TemplateSelected(val template: MessageTemplate) : MessagingIntent
    data class ClassToggled(val classId: Long) : MessagingIntent
    data class SearchStudents(val query: String) : MessagingIntent
    /**
     * Carries a whole StudentSummary rather than an id, unlike the log actions below.
     */
    data class StudentSelected(val student: StudentSummary) : MessagingIntent
    data object ClearStudent : MessagingIntent
    data object ClearComposer : MessagingIntent
    data object AnnounceClicked : MessagingIntent
    data object RemindersClicked : MessagingIntent
    data object AbsenteesClicked : MessagingIntent
    data object RetryAllClicked : MessagingIntent
    data object ConfirmSend : MessagingIntent
    data object DismissSend : MessagingIntent
    data object DismissResult : MessagingIntent

    // Log page (filters + actions)
    data class LogEventFilterChanged(val event: NotificationEvent?) : MessagingIntent
    data class LogStatusFilterChanged(val status: MessageStatus?) : MessagingIntent
    /**
     * Log actions name their entry by a Long log id only, so whoever handles them must look up the
     * entry.
     */
    data class RetryOne(val logId: Long) : MessagingIntent
    data class ShowFailureDetail(val logId: Long) : MessagingIntent
    data object DismissFailureDetail : MessagingIntent

    data class CancelOne(val logId: Long) : MessagingIntent
    data class ShowUnreachable(val value: Boolean) : MessagingIntent
    data object CancelAllClicked : MessagingIntent
    data object CancelAllConfirmed : MessagingIntent
    data object CancelAllDismissed : MessagingIntent
}
