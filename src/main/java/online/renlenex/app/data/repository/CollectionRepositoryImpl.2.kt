package online.renlenex.app.data.repository

import kotlinx.datetime.LocalDate
import online.renlenex.app.data.remote.dto.CollectorTotalDto
import online.renlenex.app.data.remote.dto.DayCollectionDto
import online.renlenex.app.data.remote.dto.FeeCollectionItemDto
import online.renlenex.app.data.remote.dto.ModeTotalDto
import online.renlenex.app.domain.model.CollectionDay
import online.renlenex.app.domain.model.CollectionReceipt
import online.renlenex.app.domain.model.CollectorTotal
import online.renlenex.app.domain.model.ModeTotal

// ---- DTO -> domain mappers ----

private fun ModeTotalDto.toDomain() = ModeTotal(mode = mode, amount = total, count = count)

private fun CollectorTotalDto.toDomain() =
    CollectorTotal(userId = userId, name = name, amount = total, count = count)

/**
 * date must be ISO yyyy-MM-dd; LocalDate.parse throws otherwise, so one malformed day fails the
 * whole mapping. The DTO's total and receipts become amount and receiptCount.
 */
private fun DayCollectionDto.toDomain() = CollectionDay(
    date = LocalDate.parse(date),
    amount = total,
    receiptCount = receipts,
    byMode = byMode.map { it.toDomain() },
    byCollector = byCollector.map { it.toDomain() },
)

/**
 * A bad paidOn only leaves this receipt without a date; the receipt itself is still mapped.
 */
private fun FeeCollectionItemDto.toReceipt() = CollectionReceipt(
    paymentId = paymentId,
    receiptNo = receiptNo,
    studentId = studentId,
    studentName = studentName,
    amount = amount,
    mode = mode,
    // Only the first 10 characters (the date part) of paidOn are parsed; null if they don't parse.
    paidOn = runCatching { LocalDate.parse(paidOn.take(10)) }.getOrNull(),
    photoUrl = photoUrl,
)
