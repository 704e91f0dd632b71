package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.NotificationsApi
import online.renlenex.app.data.remote.dto.AnnounceRequestDto
import online.renlenex.app.data.remote.dto.MessageThreadResponseDto
import online.renlenex.app.data.remote.dto.MessageThreadSummaryDto
import online.renlenex.app.data.remote.dto.MessageThreadsResponseDto
import online.renlenex.app.data.remote.dto.NotificationLogEntryDto
import online.renlenex.app.data.remote.dto.NotificationSummaryDto
import online.renlenex.app.data.remote.dto.NotificationTemplateDto
import online.renlenex.app.data.remote.dto.NotifyAbsenteesRequestDto
import online.renlenex.app.data.remote.dto.NotifyBirthdaysRequestDto
import online.renlenex.app.data.remote.dto.NotifyInvoicesRequestDto
import online.renlenex.app.data.remote.dto.NotifyRemindersRequestDto
import online.renlenex.app.data.remote.dto.PairDeviceRequestDto
import online.renlenex.app.data.remote.dto.SaveNotificationTemplatesRequestDto
import online.renlenex.app.data.remote.dto.SaveWhatsAppChannelRequestDto
import online.renlenex.app.data.remote.dto.SendDirectMessageRequestDto
import online.renlenex.app.data.remote.dto.SmsDeviceDto
import online.renlenex.app.data.remote.dto.SmsDevicesResponseDto
import online.renlenex.app.data.remote.dto.ThreadMessageDto
import online.renlenex.app.data.remote.dto.UpdateSmsDeviceRequestDto
import online.renlenex.app.data.remote.dto.WhatsAppChannelResponseDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AnnouncementAudience
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BirthdayList
import online.renlenex.app.domain.model.BirthdayStudent
import online.renlenex.app.domain.model.CancelOutcome
import online.renlenex.app.domain.model.ChannelTest
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.MessageConversation
import online.renlenex.app.domain.model.MessageStatus
import online.renlenex.app.domain.model.MessageThread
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
import online.renlenex.app.domain.model.ThreadMessage
import online.renlenex.app.domain.model.ThreadScope
import online.renlenex.app.domain.model.UnreachableReason
import online.renlenex.app.domain.model.UnreachableStudent
import online.renlenex.app.domain.model.WhatsAppChannel
import online.renlenex.app.domain.repository.NotificationRepository

/**
 * Backs [NotificationRepository] over [NotificationsApi]: notification setup, dispatch,
 * messaging and the activity log.
 */
class NotificationRepositoryImpl(private val api: NotificationsApi) : NotificationRepository {

    // ── Phone SMS (token-paired devices) ───────────────────────────────────────────────────────
    override suspend fun smsDevices(campusId: Long?): AppResult<SmsDevices> =
        call { api.smsDevices(campusId).toDomain() }

    /**
     * The response carries both the saved device and its pairing token, and both are returned
     * together as a PairedDevice.
     */
    override suspend fun pairSmsDevice(
        label: String,
        devicePhone: String?,
        dailyCap: Int,
        campusId: Long?,
    ): AppResult<PairedDevice> = call {
        // Blank label or phone becomes null, e.g. label "  " is sent as null and " Front desk " as
        // "Front desk"; dailyCap and campusId pass through unchanged.
        val r = api.pairSmsDevice(
            PairDeviceRequestDto(
                label = label.trim().ifBlank { null },
                devicePhone = devicePhone?.trim()?.ifBlank { null },
                dailyCap = dailyCap,
                campusId = campusId,
            ),
        )
        PairedDevice(r.device.toDomain(), r.token)
    }

    /**
     * Each argument is nullable so a caller can send only the fields it changes; null stays null
     * in the request.
     */
    override suspend fun updateSmsDevice(
        deviceId: Long,
        label: String?,
        devicePhone: String?,
        dailyCap: Int?,
        enabled: Boolean?,
    ): AppResult<SmsDevice> = call {
        // Unlike pairSmsDevice, text is only trimmed here, not blanked to null, so a label of "  "
        // is sent as an empty string.
        api.updateSmsDevice(
            deviceId,
            UpdateSmsDeviceRequestDto(
                label = label?.trim(), devicePhone = devicePhone?.trim(),
                dailyCap = dailyCap, enabled = enabled,
            ),
        ).toDomain()
    }

    /**
     * Returns the device list as it stands after the unpair, so the caller can refresh without a
     * second smsDevices call.
     */
    override suspend fun unpairSmsDevice(deviceId: Long): AppResult<SmsDevices> =
        call { api.unpairSmsDevice(deviceId).toDomain() }

    override suspend fun channel(campusId: Long?): AppResult<WhatsAppChannel> =
        call { api.getChannel(campusId).toDomain() }

    /**
     * The token and webhook secret are separate arguments because the channel model only exposes
     * hasToken and hasWebhookSecret flags, not the values.
     */
    override suspend fun saveChannel(
        channel: WhatsAppChannel,
        accessToken: String?,
        campusId: Long?,
        webhookAppSecret: String?,
    ): AppResult<WhatsAppChannel> = call {
        // phoneNumberId is trimmed but kept even when blank, while wabaId and displayPhone become
        // null when blank.
        api.saveChannel(
            SaveWhatsAppChannelRequestDto(
                enabled = channel.enabled,
                phoneNumberId = channel.phoneNumberId.trim(),
                wabaId = channel.wabaId.trim().ifBlank { null },
                displayPhone = channel.displayPhone.trim().ifBlank { null },
                // A blank token or secret is sent as null.
                accessToken = accessToken?.trim()?.ifBlank { null },
                webhookAppSecret = webhookAppSecret?.trim()?.ifBlank { null },
                campusId = campusId,
            ),
        ).toDomain()
    }

    /**
     * Only ok and detail are read from the response.
     */
    override suspend fun testChannel(campusId: Long?): AppResult<ChannelTest> = call {
        api.testChannel(campusId).let { ChannelTest(it.ok, it.detail) }
    }

    /**
     * mapNotNull drops any template whose eventKey NotificationEvent.fromKey does not recognise,
     * so the list can be shorter than what the server returned.
     */
    override suspend fun templates(campusId: Long?): AppResult<List<NotificationTemplate>> =
        call { api.getTemplates(campusId).templates.mapNotNull { it.toDomain() } }

    /**
     * The server's reply, mapped the same way as templates(), is returned rather than the input
     * list, so unknown event keys are dropped here too.
     */
    override suspend fun saveTemplates(
        templates: List<NotificationTemplate>,
        campusId: Long?,
    ): AppResult<List<NotificationTemplate>> = call {
        api.saveTemplates(
            SaveNotificationTemplatesRequestDto(
                templates = templates.map {
                    // Each domain row becomes one DTO; channel and event are sent by their key
                    // strings.
                    NotificationTemplateDto(
                        eventKey = it.event.key,
                        // The Meta name is only sent for WhatsApp rows, the body only for SMS rows.
                        metaTemplateName = if (it.channel == MessageChannel.WHATSAPP) {
                            // A blank name on a WhatsApp row is sent as null.
                            it.metaTemplateName.trim().ifBlank { null }
                        } else {
                            // For an SMS row a typed name is discarded; the same rule applies to
                            // body on WhatsApp rows just below, and a blank languageCode is sent
                            // as "en".
                            null
                        },
                        languageCode = it.languageCode.trim().ifBlank { "en" },
                        enabled = it.enabled,
                        channel = it.channel.key,
                        body = if (it.channel == MessageChannel.SMS) it.body.trim().ifBlank { null } else null,
                    )
                },
                campusId = campusId,
            ),
        ).templates.mapNotNull { it.toDomain() }
    }

    /**
     * With dryRun true the flag is forwarded so the server can report a NotificationSummary of
     * what would be sent.
     */
    override suspend fun notifyInvoices(
        academicYear: String,
        periodLabel: String,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary> = call {
        // The DTO is built positionally, so its constructor order must stay academicYear,
        // periodLabel, campusId, dryRun.
        api.notifyInvoices(NotifyInvoicesRequestDto(academicYear, periodLabel, campusId, dryRun)).toDomain()
    }

    /**
     * studentIds and classId are forwarded unchanged; an empty list is sent as an empty list.
     */
    override suspend fun notifyReminders(
        campusId: Long?,
        dryRun: Boolean,
        studentIds: List<Long>,
        classId: Long?,
    ): AppResult<NotificationSummary> = call {
        api.notifyReminders(
            NotifyRemindersRequestDto(campusId = campusId, dryRun = dryRun, studentIds = studentIds, classId = classId),
        ).toDomain()
    }

    /**
     * Sends the receipt for one payment; notifyFamilyReceipt below does the same for a payment
     * group id.
     */
    override suspend fun notifyReceipt(paymentId: Long): AppResult<NotificationSummary> =
        call { api.notifyReceipt(paymentId).toDomain() }

    override suspend fun notifyFamilyReceipt(paymentGroupId: Long): AppResult<NotificationSummary> =
        call { api.notifyFamilyReceipt(paymentGroupId).toDomain() }

    // ── Communication / handling ──────────────────────────────────────────────────────────────
    override suspend fun setOptIn(studentId: Long, optIn: Boolean, channel: MessageChannel?): AppResult<Boolean> =
        call { api.setOptIn(studentId, optIn, channel?.key).optIn }

    /**
     * Returns the server's updated count rather than a list; channel null is sent as a null key.
     */
    override suspend fun optInAll(campusId: Long?, channel: MessageChannel?): AppResult<Int> =
        call { api.optInAll(campusId, channel?.key).updated }

    /**
     * limit null is forwarded as null, leaving the page size to the server.
     */
    override suspend fun threads(campusId: Long?, limit: Int?): AppResult<MessageThreads> =
        call { api.threads(campusId, limit).toDomain() }

    override suspend fun thread(studentId: Long, campusId: Long?): AppResult<MessageConversation> =
        call { api.thread(studentId, campusId).toDomain() }

    /**
     * The body is trimmed but not checked for blank; the DTO is positional in the order studentId,
     * body, alsoSms, campusId, dryRun.
     */
    override suspend fun sendDirect(
        studentId: Long,
        body: String,
        alsoSms: Boolean,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary> = call {
        api.sendDirect(
            SendDirectMessageRequestDto(studentId, body.trim(), alsoSms, campusId, dryRun),
        ).toDomain()
    }

    /**
     * The audience is sent by its key; classIds and studentId are forwarded as given, and the
     * server decides which apply to that audience.
     */
    override suspend fun announce(
        audience: AnnouncementAudience,
        body: String,
        classIds: List<Long>,
        studentId: Long?,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary> = call {
        // Positional DTO: audience key, trimmed body, classIds, studentId, campusId, dryRun.
        api.announce(
            AnnounceRequestDto(audience.key, body.trim(), classIds, studentId, campusId, dryRun),
        ).toDomain()
    }

    /**
     * date null is forwarded as null for the server to choose the day.
     */
    override suspend fun notifyAbsentees(
        date: String?,
        classIds: List<Long>,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary> = call {
        api.notifyAbsentees(NotifyAbsenteesRequestDto(date, classIds, campusId, dryRun)).toDomain()
    }

    /**
     * The response date is kept, so a null request date still yields the date the server used.
     */
    override suspend fun birthdays(campusId: Long?, date: String?): AppResult<BirthdayList> = call {
        api.birthdays(campusId, date).let { b ->
            BirthdayList(
                date = b.date,
                students = b.students.map {
                    // Fields are passed positionally, so this order must follow the
                    // BirthdayStudent constructor.
                    BirthdayStudent(
                        it.studentId, it.studentName, it.photoUrl, it.className,
                        it.guardianName, it.reachable, it.alreadySent,
                    )
                },
            )
        }
    }

    /**
     * Same date rule as birthdays(); dryRun reports without sending.
     */
    override suspend fun notifyBirthdays(
        date: String?,
        campusId: Long?,
        dryRun: Boolean,
    ): AppResult<NotificationSummary> = call {
        api.notifyBirthdays(NotifyBirthdaysRequestDto(date, campusId, dryRun)).toDomain()
    }

    /**
     * Returns how many unread items the server queued.
     */
    override suspend fun sweepUnread(campusId: Long?): AppResult<Int> =
        call { api.sweepUnread(campusId).queued }

    /**
     * Counts are copied as-is; only needsAttention entries are converted.
     */
    override suspend fun audience(campusId: Long?): AppResult<MessagingAudience> = call {
        api.audience(campusId).let { a ->
            MessagingAudience(
                totalStudents = a.totalStudents,
                reachable = a.reachable,
                optedOut = a.optedOut,
                noPhone = a.noPhone,
                needsAttention = a.needsAttention.map {
                    // The reason string is mapped through UnreachableReason.fromKey; the other
                    // four fields are positional.
                    UnreachableStudent(
                        it.studentId, it.studentName, it.className, it.guardianName,
                        UnreachableReason.fromKey(it.reason),
                    )
                },
            )
        }
    }

    // ── Activity log + cancel / retry ─────────────────────────────────────────────────────────
    override suspend fun log(
        campusId: Long?,
        page: Int,
        size: Int,
        event: NotificationEvent?,
        status: MessageStatus?,
    ): AppResult<List<NotificationLogItem>> =
        call { api.log(campusId, page, size, event?.key, status?.key).data.map { it.toDomain() } }

    /**
     * cancel and cancelPending share one outcome shape, one log entry vs. all pending ones for a
     * campus.
     */
    override suspend fun cancel(logId: Long): AppResult<CancelOutcome> =
        call { api.cancel(logId).let { CancelOutcome(it.cancelled, it.detail) } }

    override suspend fun cancelPending(campusId: Long?): AppResult<CancelOutcome> =
        call { api.cancelPending(campusId).let { CancelOutcome(it.cancelled, it.detail) } }

    /**
     * retry and retryFailed map retried, sent, failed and detail into one RetryOutcome in that
     * order.
     */
    override suspend fun retry(logId: Long): AppResult<RetryOutcome> =
        call { api.retry(logId).let { RetryOutcome(it.retried, it.sent, it.failed, it.detail) } }

    override suspend fun retryFailed(campusId: Long?): AppResult<RetryOutcome> =
        call { api.retryFailed(campusId).let { RetryOutcome(it.retried, it.sent, it.failed, it.detail) } }

    /**
     * Secrets are never read back; only the hasToken and hasWebhookSecret flags reach the domain
     * model.
     */
    private fun WhatsAppChannelResponseDto.toDomain() = WhatsAppChannel(
        enabled = enabled,
        phoneNumberId = phoneNumberId,
        // Unset text fields default to an empty string.
        wabaId = wabaId.orEmpty(),
        displayPhone = displayPhone.orEmpty(),
        hasToken = hasToken,
        verifiedAt = verifiedAt,
        hasWebhookSecret = hasWebhookSecret,
    )

    /**
     * Returns null for an unrecognised event so callers using mapNotNull can skip the row.
     */
    private fun NotificationTemplateDto.toDomain(): NotificationTemplate? {
        // The elvis return exits the whole function, not just the expression.
        val ev = NotificationEvent.fromKey(eventKey) ?: return null
        return NotificationTemplate(
            event = ev,
            // Null-tolerant: WhatsApp rows have no body; SMS rows have no Meta name.
            metaTemplateName = metaTemplateName.orEmpty(),
            languageCode = languageCode,
            enabled = enabled,
            channel = MessageChannel.fromKey(channel),
            body = body.orEmpty(),
        )
    }

    /**
     * The channel key is mapped by MessageChannel.fromKey, while the counts and detail are copied
     * unchanged.
     */
    private fun NotificationSummaryDto.toDomain() = NotificationSummary(
        queued = queued, sent = sent, failed = failed, skipped = skipped, detail = detail,
        channel = MessageChannel.fromKey(channel),
    )

    /**
     * A null or blank label is shown as "Phone <id>", e.g. id 7 with label "  " becomes "Phone 7".
     */
    private fun SmsDeviceDto.toDomain() = SmsDevice(
        id = id,
        label = label?.trim().orEmpty().ifBlank { "Phone $id" },
        devicePhone = devicePhone.orEmpty(),
        dailyCap = dailyCap,
        enabled = enabled,
        lastSeenAt = lastSeenAt,
        sentToday = sentToday,
        canBeWoken = canBeWoken,
    )

    private fun SmsDevicesResponseDto.toDomain() = SmsDevices(
        devices = devices.map { it.toDomain() },
        queued = queued,
        remainingToday = remainingToday,
    )

    /**
     * Only the exact string "CAMPUS" maps to CAMPUS; any other value, including null or "campus",
     * becomes MY_CLASSES.
     */
    private fun MessageThreadsResponseDto.toDomain() = MessageThreads(
        threads = threads.map { it.toDomain() },
        unreadTotal = unreadTotal,
        scope = if (scope == "CAMPUS") ThreadScope.CAMPUS
                else ThreadScope.MY_CLASSES,
    )

    /**
     * A field-for-field copy of one inbox row.
     */
    private fun MessageThreadSummaryDto.toDomain() = MessageThread(
        studentId = studentId,
        studentName = studentName,
        className = className,
        photoUrl = photoUrl,
        guardianName = guardianName,
        lastMessage = lastMessage,
        lastAt = lastAt,
        lastFromSchool = lastFromSchool,
        unread = unread,
    )

    private fun MessageThreadResponseDto.toDomain() = MessageConversation(
        studentId = studentId,
        studentName = studentName,
        className = className,
        photoUrl = photoUrl,
        guardianName = guardianName,
        guardianPhone = guardianPhone,
        appInstalled = appInstalled,
        smsRemainingToday = smsRemainingToday,
        messages = messages.map { it.toDomain() },
    )

    /**
     * status and channel are copied as raw values, not mapped through fromKey as in the log entry.
     */
    private fun ThreadMessageDto.toDomain() = ThreadMessage(
        id = id,
        body = body,
        outbound = outbound,
        authorName = authorName,
        sentAt = sentAt,
        status = status,
        channel = channel,
        error = error,
    )

    /**
     * event can be null for an unknown key, while eventLabel still gets a non-blank fallback for
     * display.
     */
    private fun NotificationLogEntryDto.toDomain() = NotificationLogItem(
        id = id,
        event = NotificationEvent.fromKey(eventKey),
        // A blank eventLabel falls back to the event's label, else the raw key.
        eventLabel = eventLabel.ifBlank { NotificationEvent.fromKey(eventKey)?.label ?: eventKey },
        refType = refType,
        refId = refId,
        toPhone = toPhone,
        status = MessageStatus.fromKey(status),
        error = error,
        createdAt = createdAt,
        studentName = studentName,
        className = className,
        guardianName = guardianName,
        message = message,
        channel = MessageChannel.fromKey(channel),
        recipientIsStudent = recipientIsStudent,
    )

    /** Runs a single API call, turning any throwable into a Failure (CancellationException is rethrown). */
    private inline fun <T> call(block: () -> T): AppResult<T> =
        try {
            // call is inline, so block runs in the caller's suspend function and may call suspend
            // API methods.
            AppResult.Success(block())
        } catch (t: Throwable) {
            // This check must come before the Failure branch: catching Throwable would otherwise
            // turn coroutine cancellation into an ordinary Failure and the coroutine would keep
            // running.
            if (t is CancellationException) throw t
            AppResult.Failure(t.toDomainError())
        }
}
