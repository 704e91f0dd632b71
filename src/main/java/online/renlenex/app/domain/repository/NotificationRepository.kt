/*
 * Declares the notification and messaging operations a data layer must supply: SMS device pairing,
 * WhatsApp channel setup, message templates, bulk and single sends, conversations, and the
 * delivery log with cancel and retry. Every member is a suspend function, so it can only be called
 * from a coroutine, and each wraps its result in AppResult instead of returning the model
 * directly. Most operations take a nullable campusId, and the interface does not fix what null
 * means. Many send operations take a dryRun flag and report through a NotificationSummary.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BirthdayList
import online.renlenex.app.domain.model.CancelOutcome
import online.renlenex.app.domain.model.ChannelTest
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.MessageConversation
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.MessageThreads
import online.renlenex.app.domain.model.MessagingAudience
import online.renlenex.app.domain.model.NotificationEvent
import online.renlenex.app.domain.model.NotificationLogItem
import online.renlenex.app.domain.model.NotificationSummary
import online.renlenex.app.domain.model.NotificationTemplate
import online.renlenex.app.domain.model.PairedDevice
import online.renlenex.app.domain.model.RetryOutcome
import online.renlenex.app.domain.model.SmsDevice
import online.renlenex.app.domain.model.SmsDevices
import online.renlenex.app.domain.model.WhatsAppChannel

interface NotificationRepository {

    suspend fun smsDevices(campusId: Long?): AppResult<SmsDevices>
    suspend fun pairSmsDevice(
        label: String,
        devicePhone: String?,
        dailyCap: Int,
        campusId: Long?,
    ): AppResult<PairedDevice>
    /**
     * Every field after deviceId defaults to null, so a caller may pass only some of them. How an
     * implementation treats a null field is not fixed here.
     */
    suspend fun updateSmsDevice(
        deviceId: Long,
        label: String? = null,
        devicePhone: String? = null,
        dailyCap: Int? = null,
        enabled: Boolean? = null,
    ): AppResult<SmsDevice>
    /**
     * Returns an SmsDevices value, not the removed device or Unit, so the caller gets a device set
     * back from the same call.
     */
    suspend fun unpairSmsDevice(deviceId: Long): AppResult<SmsDevices>

    suspend fun channel(campusId: Long?): AppResult<WhatsAppChannel>
    /**
     * The access token and webhook app secret travel beside the WhatsAppChannel model, not inside
     * it. Both are nullable, and only the secret has a default.
     */
    suspend fun saveChannel(
        channel: WhatsAppChannel,
        accessToken: String?,
        campusId: Long?,
        webhookAppSecret: String? = null,
    ): AppResult<WhatsAppChannel>
    suspend fun testChannel(campusId: Long?): AppResult<ChannelTest>

    suspend fun templates(campusId: Long?): AppResult<List<NotificationTemplate>>
    suspend fun saveTemplates(
        templates: List<NotificationTemplate>,
        campusId: Long?,
    ): AppResult<List<NotificationTemplate>>

    /**
     * dryRun has no default here, so every caller must choose it explicitly. academicYear and
     * periodLabel are plain strings whose format the interface does not constrain.
     */
    suspend fun notifyInvoices(
        academicYear: String,
        periodLabel: String,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary>

    /**
     * studentIds defaults to an empty list and classId to null. dryRun again has no default.
     */
    suspend fun notifyReminders(
        campusId: Long?,
        dryRun: Boolean,
        studentIds: List<Long> = emptyList(),
        classId: Long? = null,
    ): AppResult<NotificationSummary>
    suspend fun notifyReceipt(paymentId: Long): AppResult<NotificationSummary>

    suspend fun notifyFamilyReceipt(paymentGroupId: Long): AppResult<NotificationSummary>
    /**
     * channel defaults to null for both opt-in calls. optInAll returns an Int and setOptIn returns
     * a Boolean.
     */
    suspend fun setOptIn(studentId: Long, optIn: Boolean, channel: MessageChannel? = null): AppResult<Boolean>
    suspend fun optInAll(campusId: Long?, channel: MessageChannel? = null): AppResult<Int>

    suspend fun threads(campusId: Long? = null, limit: Int? = null): AppResult<MessageThreads>
    suspend fun thread(studentId: Long, campusId: Long? = null): AppResult<MessageConversation>

    /**
     * Unlike notifyInvoices and notifyReminders, dryRun defaults to false here, as does alsoSms. A
     * caller that omits dryRun therefore takes the non-dry-run path.
     */
    suspend fun sendDirect(
        studentId: Long,
        body: String,
        alsoSms: Boolean = false,
        campusId: Long? = null,
        dryRun: Boolean = false,
    ): AppResult<NotificationSummary>

    suspend fun announce(
        audience: AnnouncementAudience,
        body: String,
        classIds: List<Long> = emptyList(),
        studentId: Long? = null,
        campusId: Long? = null,
        dryRun: Boolean = false,
    ): AppResult<NotificationSummary>
    /**
     * date is a nullable String whose format the interface leaves open. The same holds for
     * birthdays and notifyBirthdays.
     */
    suspend fun notifyAbsentees(
        date: String? = null,
        classIds: List<Long> = emptyList(),
        campusId: Long? = null,
        dryRun: Boolean = false,
    ): AppResult<NotificationSummary>
    suspend fun birthdays(campusId: Long?, date: String? = null): AppResult<BirthdayList>

    suspend fun sweepUnread(campusId: Long?): AppResult<Int>
    suspend fun notifyBirthdays(
        date: String? = null,
        campusId: Long? = null,
        dryRun: Boolean = false,
    ): AppResult<NotificationSummary>
    suspend fun audience(campusId: Long?): AppResult<MessagingAudience>

    /**
     * Results are paged by page and size, and event and status are optional filters that default
     * to null.
     */
    suspend fun log(
        campusId: Long?,
        page: Int,
        size: Int,
        event: NotificationEvent? = null,
        status: MessageStatus? = null,
    ): AppResult<List<NotificationLogItem>>
    /**
     * cancel and cancelPending both return CancelOutcome, and retry and retryFailed both return
     * RetryOutcome. The single-entry forms take a logId, and the bulk forms take a campusId.
     */
    suspend fun cancel(logId: Long): AppResult<CancelOutcome>
    suspend fun cancelPending(campusId: Long?): AppResult<CancelOutcome>
    suspend fun retry(logId: Long): AppResult<RetryOutcome>
    suspend fun retryFailed(campusId: Long?): AppResult<RetryOutcome>
}
