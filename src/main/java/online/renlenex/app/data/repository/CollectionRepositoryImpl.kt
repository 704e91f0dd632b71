package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import kotlinx.datetime.LocalDate
import online.renlenex.app.data.remote.api.ReportsApi
import online.renlenex.app.data.remote.dto.CollectorTotalDto
import online.renlenex.app.data.remote.dto.DayCollectionDto
import online.renlenex.app.data.remote.dto.FeeCollectionItemDto
import online.renlenex.app.data.remote.dto.ModeTotalDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CollectionDay
import online.renlenex.app.domain.model.CollectionReceipt
import online.renlenex.app.domain.model.CollectionReport
import online.renlenex.app.domain.model.CollectorTotal
import online.renlenex.app.domain.model.ModeTotal
import online.renlenex.app.domain.repository.CollectionRepository

/**
 * CollectionRepositoryImpl — data facade over the fee-collection report endpoints. `report` passes
 * size=1 (roll-up only), `receiptsOn` and `csv` pass larger row bounds.
 */
class CollectionRepositoryImpl(private val reportsApi: ReportsApi) : CollectionRepository {

    override suspend fun report(from: LocalDate, to: LocalDate, campusId: Long?): AppResult<CollectionReport> =
        call {
            // The limit of 1 suffices because only the totals and breakdowns are read here, never
            // the per-row items.
            val r = reportsApi.feeCollection(from.toString(), to.toString(), size = ROLLUP_ONLY, campusId = campusId)
            CollectionReport(
                totalCollected = r.totalCollected,
                receipts = r.paymentCount,
                days = r.days.map { it.toDomain() },
                byMode = r.byMode.map { it.toDomain() },
                byCollector = r.byCollector.map { it.toDomain() },
            )
        }

    override suspend fun receiptsOn(date: LocalDate, campusId: Long?): AppResult<List<CollectionReceipt>> =
        call {
            // The same ISO date string is passed as both start and end, so the range covers just
            // that one day.
            val d = date.toString()
            reportsApi.feeCollection(d, d, size = DAY_RECEIPTS, campusId = campusId).items.map { it.toReceipt() }
        }

    override suspend fun csv(from: LocalDate, to: LocalDate, campusId: Long?): AppResult<String> =
        call { reportsApi.feeCollectionCsv(from.toString(), to.toString(), size = CSV_ROWS, campusId = campusId) }

    override suspend fun dayBookHtml(date: LocalDate, campusId: Long?): AppResult<String> =
        call { reportsApi.dayBookHtml(date.toString(), campusId) }

    /**
     * Being inline lets the block call suspend API methods from these suspend overrides.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    private companion object {
        /** Roll-up only, no per-row items. */
        const val ROLLUP_ONLY = 1

        /** Row bound for a single day's receipts. */
        const val DAY_RECEIPTS = 500

        /** Row bound for the CSV export. */
        const val CSV_ROWS = 5000
    }
}

// ---- DTO -> domain mappers ----

private fun ModeTotalDto.toDomain() = ModeTotal(mode = mode, total = total, count = count)

private fun CollectorTotalDto.toDomain() =
    CollectorTotal(userId = userId, name = name, total = total, count = count)

/**
 * date must be ISO yyyy-MM-dd; LocalDate.parse throws otherwise, so one malformed day fails the
 * whole mapping.
 */
private fun DayCollectionDto.toDomain() = CollectionDay(
    date = LocalDate.parse(date),
    total = total,
    receipts = receipts,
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
