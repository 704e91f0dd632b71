package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import online.renlenex.app.data.remote.bodyOrThrow
import online.renlenex.app.data.remote.dto.AnnounceRequestDto
import online.renlenex.app.data.remote.dto.AudienceSummaryDto
import online.renlenex.app.data.remote.dto.BirthdayListResponseDto
import online.renlenex.app.data.remote.dto.CancelResultDto
import online.renlenex.app.data.remote.dto.ChannelTestResultDto
import online.renlenex.app.data.remote.dto.MessageThreadResponseDto
import online.renlenex.app.data.remote.dto.MessageThreadsResponseDto
import online.renlenex.app.data.remote.dto.NotificationLogEntryDto
import online.renlenex.app.data.remote.dto.NotificationSummaryDto
import online.renlenex.app.data.remote.dto.NotificationTemplatesResponseDto
import online.renlenex.app.data.remote.dto.NotifyAbsenteesRequestDto
import online.renlenex.app.data.remote.dto.NotifyBirthdaysRequestDto
import online.renlenex.app.data.remote.dto.NotifyInvoicesRequestDto
import online.renlenex.app.data.remote.dto.NotifyRemindersRequestDto
import online.renlenex.app.data.remote.dto.OptInAllResponseDto
import online.renlenex.app.data.remote.dto.OptInResponseDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.PairDeviceRequestDto
import online.renlenex.app.data.remote.dto.PairDeviceResponseDto
import online.renlenex.app.data.remote.dto.RetryResultDto
import online.renlenex.app.data.remote.dto.SaveNotificationTemplatesRequestDto
import online.renlenex.app.data.remote.dto.SaveWhatsAppChannelRequestDto
import online.renlenex.app.data.remote.dto.SendDirectMessageRequestDto
import online.renlenex.app.data.remote.dto.SetOptInRequestDto
import online.renlenex.app.data.remote.dto.SmsDeviceDto
import online.renlenex.app.data.remote.dto.SmsDevicesResponseDto
import online.renlenex.app.data.remote.dto.UpdateSmsDeviceRequestDto
import online.renlenex.app.data.remote.dto.WhatsAppChannelResponseDto

/**
 * Notification setup (SMS phones, WhatsApp channel, templates), sending, staff message threads
 * and the activity log. A null campusId leaves the parameter out. Every call throws
 * ApiException on a non-2xx status.
 */
class NotificationsApi(private val client: HttpClient) {

    // --- SMS phones ---

    suspend fun smsDevices(campusId: Long?): SmsDevicesResponseDto =
        client.get("notifications/sms/devices") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun pairSmsDevice(request: PairDeviceRequestDto): PairDeviceResponseDto =
        client.post("notifications/sms/devices") { setBody(request) }.bodyOrThrow()

    suspend fun updateSmsDevice(deviceId: Long, request: UpdateSmsDeviceRequestDto): SmsDeviceDto =
        client.patch("notifications/sms/devices/$deviceId") { setBody(request) }.bodyOrThrow()

    suspend fun unpairSmsDevice(deviceId: Long): SmsDevicesResponseDto =
        client.delete("notifications/sms/devices/$deviceId").bodyOrThrow()

    // --- WhatsApp channel ---

    suspend fun getChannel(campusId: Long?): WhatsAppChannelResponseDto =
        client.get("notifications/whatsapp") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun saveChannel(request: SaveWhatsAppChannelRequestDto): WhatsAppChannelResponseDto =
        client.put("notifications/whatsapp") { setBody(request) }.bodyOrThrow()

    suspend fun testChannel(campusId: Long?): ChannelTestResultDto =
        client.post("notifications/whatsapp/test") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    // --- Templates ---

    suspend fun getTemplates(campusId: Long?): NotificationTemplatesResponseDto =
        client.get("notifications/templates") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun saveTemplates(request: SaveNotificationTemplatesRequestDto): NotificationTemplatesResponseDto =
        client.put("notifications/templates") { setBody(request) }.bodyOrThrow()

    // --- Fee notices ---

    suspend fun notifyInvoices(request: NotifyInvoicesRequestDto): NotificationSummaryDto =
        client.post("notifications/invoices") { setBody(request) }.bodyOrThrow()

    suspend fun notifyReminders(request: NotifyRemindersRequestDto): NotificationSummaryDto =
        client.post("notifications/reminders") { setBody(request) }.bodyOrThrow()

    suspend fun notifyReceipt(paymentId: Long): NotificationSummaryDto =
        client.post("notifications/receipts/$paymentId").bodyOrThrow()

    suspend fun notifyFamilyReceipt(paymentGroupId: Long): NotificationSummaryDto =
        client.post("notifications/family-receipts/$paymentGroupId").bodyOrThrow()

    // --- Opt-in ---

    /** A null channel is sent as null, leaving the choice of channel to the server. */
    suspend fun setOptIn(studentId: Long, optIn: Boolean, channel: String?): OptInResponseDto =
        client.put("notifications/opt-in/$studentId") { setBody(SetOptInRequestDto(optIn, channel)) }.bodyOrThrow()

    suspend fun optInAll(campusId: Long?, channel: String?): OptInAllResponseDto =
        client.post("notifications/opt-in/all") {
            campusId?.let { parameter("campusId", it) }
            channel?.let { parameter("channel", it) }
        }.bodyOrThrow()

    // --- Messaging ---

    suspend fun threads(campusId: Long?, limit: Int?): MessageThreadsResponseDto =
        client.get("notifications/threads") {
            campusId?.let { parameter("campusId", it) }
            limit?.let { parameter("limit", it) }
        }.bodyOrThrow()

    suspend fun thread(studentId: Long, campusId: Long?): MessageThreadResponseDto =
        client.get("notifications/threads/$studentId") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun sendDirect(request: SendDirectMessageRequestDto): NotificationSummaryDto =
        client.post("notifications/direct") { setBody(request) }.bodyOrThrow()

    suspend fun announce(request: AnnounceRequestDto): NotificationSummaryDto =
        client.post("notifications/announce") { setBody(request) }.bodyOrThrow()

    suspend fun notifyAbsentees(request: NotifyAbsenteesRequestDto): NotificationSummaryDto =
        client.post("notifications/absentees") { setBody(request) }.bodyOrThrow()

    suspend fun birthdays(campusId: Long?, date: String?): BirthdayListResponseDto =
        client.get("notifications/birthdays") {
            campusId?.let { parameter("campusId", it) }
            date?.let { parameter("date", it) }
        }.bodyOrThrow()

    suspend fun notifyBirthdays(request: NotifyBirthdaysRequestDto): NotificationSummaryDto =
        client.post("notifications/birthdays") { setBody(request) }.bodyOrThrow()

    suspend fun sweepUnread(campusId: Long?): NotificationSummaryDto =
        client.post("notifications/sweep-unread") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun audience(campusId: Long?): AudienceSummaryDto =
        client.get("notifications/audience") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    // --- Activity log ---

    /** 1-based page; null filters are left out. */
    suspend fun log(campusId: Long?, page: Int, size: Int, event: String?, status: String?): PageDto<NotificationLogEntryDto> =
        client.get("notifications/log") {
            campusId?.let { parameter("campusId", it) }
            parameter("page", page)
            parameter("size", size)
            event?.let { parameter("event", it) }
            status?.let { parameter("status", it) }
        }.bodyOrThrow()

    suspend fun cancel(logId: Long): CancelResultDto =
        client.post("notifications/log/$logId/cancel").bodyOrThrow()

    suspend fun cancelPending(campusId: Long?): CancelResultDto =
        client.post("notifications/log/cancel-pending") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()

    suspend fun retry(logId: Long): RetryResultDto =
        client.post("notifications/log/$logId/retry").bodyOrThrow()

    suspend fun retryFailed(campusId: Long?): RetryResultDto =
        client.post("notifications/log/retry-failed") { campusId?.let { parameter("campusId", it) } }.bodyOrThrow()
}
