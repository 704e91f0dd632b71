/*
 * Declares suspend fee collection reads keyed by kotlinx.datetime LocalDate: a summary report and
 * a CSV export over a from–to range, plus the receipts or the HTML day-book for a single date,
 * each for a campus id that may be null.
 */
package online.renlenex.app.domain.repository

import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CollectionReceipt
import online.renlenex.app.domain.model.CollectionReport

interface CollectionRepository {
    suspend fun report(from: LocalDate, to: LocalDate, campusId: Long?): AppResult<CollectionReport>
    suspend fun receiptsOn(date: LocalDate, campusId: Long?): AppResult<List<CollectionReceipt>>
    suspend fun csv(from: LocalDate, to: LocalDate, campusId: Long?): AppResult<String>

    /** The day-book (HTML) for one day. */
    suspend fun dayBookHtml(date: LocalDate, campusId: Long?): AppResult<String>
}
