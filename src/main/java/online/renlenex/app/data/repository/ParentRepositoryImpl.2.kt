package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.DuplicateGuardianPairDto
import online.renlenex.app.data.remote.dto.DuplicateGuardianSideDto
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
import online.renlenex.app.domain.model.AttendanceMark
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildGuardian
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.DuplicateConfidence
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.domain.model.DuplicateGuardianSide
import online.renlenex.app.domain.model.Inbox
import online.renlenex.app.domain.model.InboxConversation
import online.renlenex.app.domain.model.InboxMessage
import online.renlenex.app.domain.model.InvoiceLine
import online.renlenex.app.domain.model.ParentProfile
import online.renlenex.app.domain.model.ParentSession
import online.renlenex.app.domain.model.ParentThread
import online.renlenex.app.domain.model.ParentThreadMessage
import online.renlenex.app.domain.model.StatementEntry

// ── DTO → domain ─────────────────

private fun ParentSessionDto.toDomain() = ParentSession(accessToken, refreshToken)

/**
 * Guardians are mapped positionally in name, relation, phone, photoUrl order. An empty list stays
 * empty.
 */
private fun ParentChildDto.toDomain() = Child(
    studentId = studentId, name = name, admissionNo = admissionNo, className = className,
    photoUrl = photoUrl, rollNo = rollNo, campusName = campusName, dateOfBirth = dateOfBirth,
    admittedOn = admittedOn,
    guardians = guardians.map { ChildGuardian(it.name, it.relation, it.phone, it.photoUrl) },
)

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
 * A null latestInvoice stays null rather than becoming an empty invoice.
 */
private fun ParentFeesDto.toDomain() = ChildFees(
    studentId = studentId,
    balance = balance,
    isAdvance = isAdvance,
    latestInvoice = latestInvoice?.toDomain(),
    unpaidInvoiceCount = unpaidInvoiceCount,
)

/**
 * Line items keep the server's order and are mapped positionally, with the discount after the
 * amount.
 */
private fun ParentInvoiceDto.toDomain() = ChildInvoice(
    invoiceId = invoiceId, invoiceNo = invoiceNo, periodLabel = periodLabel, raisedOn = raisedOn,
    dueDate = dueDate, totalAmount = totalAmount, status = status,
    items = items.map { InvoiceLine(it.name, it.amount, it.discountAmount, it.discountLabel) },
)

/**
 * reversesId, refType and refId are copied as they are, including nulls. The mapper never
 * recomputes runningBalance.
 */
private fun ParentLedgerEntryDto.toDomain() = StatementEntry(
    entryType = entryType, amount = amount, description = description, entryDate = entryDate,
    runningBalance = runningBalance, reversesId = reversesId, refType = refType, refId = refId,
)

private fun ParentReceiptDto.toDomain() =
    ChildReceipt(paymentId = paymentId, receiptNo = receiptNo, amount = amount, paidOn = paidOn, mode = mode)

private fun ParentAttendanceDto.toDomain() = ChildAttendance(
    studentId = studentId, from = from, to = to, present = present, absent = absent, late = late,
    percentage = percentage,
    days = days.map { AttendanceMark(it.date, it.status, it.remark) },
    // Closed days go through the calendar repository's mapper.
    closedDays = closedDays.map { it.toDomain() },
)

private fun ParentInboxDto.toDomain() = Inbox(
    unread = unread,
    items = items.map {
        // Arguments here are positional, so their order must match InboxMessage's constructor.
        // Swapping two fields of the same type, such as event and eventKey, would still compile.
        InboxMessage(it.id, it.event, it.eventKey, it.body, it.studentName, it.studentId, it.sentAt, it.read)
    },
    conversations = conversations.map {
        // Blank className, teacherName and teacherPhotoUrl become null, so screens only need a
        // null check. lastBody and the other fields pass through unchanged.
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
 * This applies the same blank-to-null rule as inbox conversations, so a thread header and its
 * inbox row treat missing teacher details alike.
 */
private fun ParentThreadDto.toDomain() = ParentThread(
    studentId = studentId, studentName = studentName, canReply = canReply,
    messages = messages.map { ParentThreadMessage(it.id, it.body, it.fromSchool, it.sentAt) },
    replyToId = replyToId,
    className = className?.takeUnless(String::isBlank),
    teacherName = teacherName?.takeUnless(String::isBlank),
    teacherPhotoUrl = teacherPhotoUrl?.takeUnless(String::isBlank),
)

private fun DuplicateGuardianSideDto.toDomain() = DuplicateGuardianSide(
    guardianId = guardianId, personId = personId, name = name,
    // A blank phone counts as none.
    phone = phone?.takeUnless(String::isBlank),
    students = students, hasLogin = hasLogin, hasDevice = hasDevice, photoUrl = photoUrl,
)

/**
 * Both sides use the same mapper, so the blank-phone rule holds for winner and loser. confidence
 * goes through DuplicateConfidence.from instead of being passed as is.
 */
private fun DuplicateGuardianPairDto.toDomain() = DuplicateGuardianPair(
    winner = winner.toDomain(), loser = loser.toDomain(),
    confidence = DuplicateConfidence.from(confidence), evidence = evidence,
)
