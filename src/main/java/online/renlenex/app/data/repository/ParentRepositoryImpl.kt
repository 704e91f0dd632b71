package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.ParentApi
import online.renlenex.app.data.remote.api.TransportApi
import online.renlenex.app.data.remote.dto.DuplicateGuardianPairDto
import online.renlenex.app.data.remote.dto.DuplicateGuardianSideDto
import online.renlenex.app.data.remote.dto.MergeGuardiansRequestDto
import online.renlenex.app.data.remote.dto.ParentAttendanceDto
import online.renlenex.app.data.remote.dto.ParentChildDto
import online.renlenex.app.data.remote.dto.ParentFeesDto
import online.renlenex.app.data.remote.dto.ParentInboxDto
import online.renlenex.app.data.remote.dto.ParentInvoiceDto
import online.renlenex.app.data.remote.dto.ParentLedgerEntryDto
import online.renlenex.app.data.remote.dto.ParentProfileDto
import online.renlenex.app.data.remote.dto.ParentReceiptDto
import online.renlenex.app.data.remote.dto.ParentSessionDto
import online.renlenex.app.data.remote.dto.ParentThreadDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AttendanceMark
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildGuardian
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.DuplicateConfidence
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.domain.model.DuplicateGuardianSide
import online.renlenex.app.domain.model.GuardianMergeResult
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.InvoiceLine
import online.renlenex.app.domain.model.MarkSheet
import online.renlenex.app.domain.model.ParentProfile
import online.renlenex.app.domain.model.ParentSession
import online.renlenex.app.domain.model.ParentThread
import online.renlenex.app.domain.model.ParentThreadMessage
import online.renlenex.app.domain.model.ParentTransport
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.StatementEntry
import online.renlenex.app.domain.repository.ParentRepository

/** Default [ParentRepository] backed by the network. */
class ParentRepositoryImpl(
    private val api: ParentApi,
    private val transportApi: TransportApi,
) :
    ParentRepository {

    /**
     * The safe-call let builds ParentTransport only when the client returns a DTO, so a student
     * with no transport gives Success(null), not a Failure.
     */
    override suspend fun transport(studentId: Long): AppResult<ParentTransport?> = call {
        transportApi.parentTransport(studentId)?.let { d ->
            ParentTransport(d.studentId, d.routeName, d.stopName, d.pickupTime, d.dropTime, d.vehicleNo, d.driverName, d.driverPhone, d.attendantName, d.attendantPhone, d.skipMonths, d.skippedNow)
        }
    }

    /**
     * Exchanges a claim code for a session; the mapper keeps only the access and refresh tokens.
     */
    override suspend fun claim(code: String): AppResult<ParentSession> = call { api.claim(code).toDomain() }

    /**
     * Claims a session from the student's details instead of a code, and produces the same session
     * mapping as claim.
     */
    override suspend fun claimByDetails(
        admissionNo: String,
        dateOfBirth: String,
        phone: String,
    ): AppResult<ParentSession> = call { api.claimByDetails(admissionNo, dateOfBirth, phone).toDomain() }

    /**
     * Only the code field of the response is returned to the caller, and via is passed through
     * unchanged.
     */
    override suspend fun issueClaimCode(guardianId: Long, via: String): AppResult<String> =
        call { api.issueClaimCode(guardianId, via).code }

    override suspend fun duplicateGuardians(campusId: Long?): AppResult<List<DuplicateGuardianPair>> =
        call { api.duplicateGuardians(campusId).pairs.map { it.toDomain() } }

    override suspend fun mergeGuardians(
        winnerGuardianId: Long,
        loserGuardianId: Long,
        evidence: String?,
        campusId: Long?,
    ): AppResult<GuardianMergeResult> =
        call {
            // The winner id is passed to mergeGuardians as its own argument, so the request body
            // carries only the loser, the optional evidence and the campus.
            val dto = MergeGuardiansRequestDto(
                loserGuardianId,
                evidence,
                campusId
            )
            // The response's winner id, count of moved students and login-revoked flag are copied
            // in that order into GuardianMergeResult.
            api.mergeGuardians(winnerGuardianId, dto).let { m ->
                GuardianMergeResult(
                    m.winnerGuardianId,
                    m.studentsMoved,
                    m.loginRevoked
                )
            }
        }

    /**
     * The result carries no data, so Success only means the request did not throw.
     */
    override suspend fun notDuplicate(guardianId: Long, otherGuardianId: Long): AppResult<Unit> =
        call { api.notDuplicate(guardianId, otherGuardianId) }

    override suspend fun profile(): AppResult<ParentProfile> = call { api.profile().toDomain() }

    override suspend fun children(): AppResult<List<Child>> = call { api.children().map { it.toDomain() } }

    override suspend fun fees(studentId: Long): AppResult<ChildFees> = call { api.fees(studentId).toDomain() }

    override suspend fun statement(studentId: Long): AppResult<List<StatementEntry>> =
        call { api.statement(studentId).map { it.toDomain() } }

    override suspend fun invoice(studentId: Long, invoiceId: Long): AppResult<ChildInvoice> =
        call { api.invoice(studentId, invoiceId).toDomain() }

    override suspend fun receipts(studentId: Long): AppResult<List<ChildReceipt>> =
        call { api.receipts(studentId).map { it.toDomain() } }

    override suspend fun attendance(studentId: Long, from: String?, to: String?): AppResult<ChildAttendance> =
        call { api.attendance(studentId, from, to).toDomain() }

    override suspend fun homework(studentId: Long, from: String?, to: String?): AppResult<ChildHomework> =
        call { api.homework(studentId, from, to).toDomain() }

    /**
     * The list sits in the response's results field and is unwrapped before each entry is
     * converted with toMarkSheet.
     */
    override suspend fun results(studentId: Long): AppResult<List<MarkSheet>> =
        call { api.results(studentId).results.map { it.toMarkSheet() } }

    /**
     * The HTML comes back as a plain string with no parsing or mapping.
     */
    override suspend fun resultHtml(studentId: Long, examId: Long): AppResult<String> =
        call { api.resultHtml(studentId, examId) }

    override suspend fun reportCard(studentId: Long): AppResult<ReportCard> =
        call { api.reportCard(studentId).toReportCard() }

    override suspend fun reportCardHtml(studentId: Long): AppResult<String> =
        call { api.reportCardHtml(studentId) }

    override suspend fun inbox(): AppResult<Inbox> = call { api.inbox().toDomain() }

    override suspend fun markRead(messageId: Long): AppResult<Unit> = call { api.markRead(messageId) }

    override suspend fun thread(studentId: Long): AppResult<ParentThread> = call { api.thread(studentId).toDomain() }

    /**
     * The body is trimmed before sending, so "  Thanks\n" goes out as "Thanks"; a whitespace-only
     * body is still sent, as an empty string.
     */
    override suspend fun reply(messageId: Long, body: String): AppResult<Unit> =
        call { api.reply(messageId, body.trim()) }

    /**
     * The push token and platform string are forwarded unchanged; any failure surfaces as
     * AppResult.Failure, not as an exception.
     */
    override suspend fun registerDevice(pushToken: String, platform: String): AppResult<Unit> =
        call { api.registerDevice(pushToken, platform) }

    override suspend fun forgetDevice(pushToken: String): AppResult<Unit> =
        call { api.forgetDevice(pushToken) }

    /** Wrap a network call and map any failure to [AppResult.Failure]. Cancellation is rethrown. */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, the lambda is inlined into the suspending caller, which is what
        // lets the block invoke suspend API methods.
        AppResult.Success(block())
    } catch (c: CancellationException) {
        // Cancellation must escape; if it were caught below, a cancelled request would be reported
        // as a Failure and the coroutine would carry on as if it had simply failed.
        throw c
    } catch (t: Throwable) {
        // Every other Throwable, errors included, is turned into a domain error instead of
        // reaching the caller.
        AppResult.Failure(t.toDomainError())
    }
}

// ── DTO → domain ─────────────────

private fun ParentSessionDto.toDomain() = ParentSession(accessToken, refreshToken)

/**
 * Guardians are built by position, so the name, relation, phone and photo order must match the
 * ChildGuardian constructor.
 */
private fun ParentChildDto.toDomain() = Child(
    studentId = studentId, name = name, admissionNo = admissionNo, className = className,
    photoUrl = photoUrl, rollNo = rollNo, campusName = campusName, dateOfBirth = dateOfBirth,
    admittedOn = admittedOn,
    guardians = guardians.map { ChildGuardian(it.name, it.relation, it.phone, it.photoUrl) },
)

/**
 * Nested children reuse the ParentChildDto mapper, so a profile's children match those returned by
 * children().
 */
private fun ParentProfileDto.toDomain() = ParentProfile(
    name = name, phone = phone,
    // A blank school phone counts as none.
    schoolPhone = schoolPhone?.takeUnless { it.isBlank() },
    children = children.map { it.toDomain() },
    organizationName = organizationName,
    logoUrl = logoUrl,
    campusName = campusName,
)

/**
 * A missing latest invoice stays null; when present it goes through the same invoice mapper used
 * by invoice().
 */
private fun ParentFeesDto.toDomain() = ChildFees(
    studentId = studentId,
    balance = balance,
    isAdvance = isAdvance,
    latestInvoice = latestInvoice?.toDomain(),
    unpaidInvoiceCount = unpaidInvoiceCount,
)

/**
 * Each line item keeps its discount amount and label next to the gross amount, copied without any
 * calculation.
 */
private fun ParentInvoiceDto.toDomain() = ChildInvoice(
    invoiceId = invoiceId, invoiceNo = invoiceNo, periodLabel = periodLabel, raisedOn = raisedOn,
    dueDate = dueDate, totalAmount = totalAmount, status = status,
    items = items.map { InvoiceLine(it.name, it.amount, it.discountAmount, it.discountLabel) },
)

/**
 * Running balance and reversal links are copied as sent, with no recomputation on the client.
 */
private fun ParentLedgerEntryDto.toDomain() = StatementEntry(
    entryType = entryType, amount = amount, description = description, entryDate = entryDate,
    runningBalance = runningBalance, reversesId = reversesId, refType = refType, refId = refId,
)

/**
 * Receipts are copied field by field with named arguments.
 */
private fun ParentReceiptDto.toDomain() =
    ChildReceipt(paymentId = paymentId, receiptNo = receiptNo, amount = amount, paidOn = paidOn, mode = mode)

/**
 * Present, absent, late and percentage are taken from the response, not counted from the daily
 * marks.
 */
private fun ParentAttendanceDto.toDomain() = ChildAttendance(
    studentId = studentId, from = from, to = to, present = present, absent = absent, late = late,
    percentage = percentage,
    days = days.map { AttendanceMark(it.date, it.status, it.remark) },
    // Closed days go through the calendar repository's mapper.
    closedDays = closedDays.map { it.toDomain() },
)

/**
 * The unread total is copied from the response, not derived from the read flags of the items.
 */
private fun ParentInboxDto.toDomain() = Inbox(
    unread = unread,
    items = items.map {
        // Arguments are positional, so their order must follow the InboxMessage constructor
        // exactly.
        InboxMessage(it.id, it.event, it.eventKey, it.body, it.studentName, it.studentId, it.sentAt, it.read)
    },
    conversations = conversations.map {
        // Class and teacher fields go from blank to null, so "" or "  " reaches the model as
        // absent, while student name and last message are kept as sent.
        InboxConversation(
            studentId = it.studentId, studentName = it.studentName,
            className = it.className?.takeUnless(String::isBlank),
            teacherName = it.teacherName?.takeUnless(String::isBlank),
            teacherPhotoUrl = it.teacherPhotoUrl?.takeUnless(String::isBlank),
            lastBody = it.lastBody, lastFromSchool = it.lastFromSchool, lastAt = it.lastAt,
            unread = it.unread,
        )
    },
)

/**
 * Applies the same blank-to-null rule as inbox conversations, so a thread and its inbox entry show
 * teacher and class details the same way.
 */
private fun ParentThreadDto.toDomain() = ParentThread(
    studentId = studentId, studentName = studentName, canReply = canReply,
    messages = messages.map { ParentThreadMessage(it.id, it.body, it.fromSchool, it.sentAt) },
    replyToId = replyToId,
    className = className?.takeUnless(String::isBlank),
    teacherName = teacherName?.takeUnless(String::isBlank),
    teacherPhotoUrl = teacherPhotoUrl?.takeUnless(String::isBlank),
)

/**
 * Students, login and device flags are copied unchanged for comparing the two sides.
 */
private fun DuplicateGuardianSideDto.toDomain() = DuplicateGuardianSide(
    guardianId = guardianId, personId = personId, name = name,
    // A blank phone counts as none.
    phone = phone?.takeUnless(String::isBlank),
    students = students, hasLogin = hasLogin, hasDevice = hasDevice, photoUrl = photoUrl,
)

/**
 * Both sides use the side mapper, and the raw confidence value is converted through
 * DuplicateConfidence.from.
 */
private fun DuplicateGuardianPairDto.toDomain() = DuplicateGuardianPair(
    winner = winner.toDomain(), loser = loser.toDomain(),
    confidence = DuplicateConfidence.from(confidence), evidence = evidence,
)
