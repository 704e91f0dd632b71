/*
 * Declares suspend dashboard reads for a campus id that may be null: a summary, a fuller load
 * whose four flags choose which sections are requested, and a non-payer list that by default is
 * sorted by NonPayerSort.HIGHEST_DUE, starting at page 1 with 200 rows.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DashboardData
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.NonPayerList
import online.renlenex.app.domain.model.NonPayerSort

interface DashboardRepository {
    /**
     * Needs only the campus, unlike load, which also takes the section flags.
     */
    suspend fun summary(campusId: Long?): AppResult<DashboardSummary>

    /**
     * Fetch the dashboard, requesting only the flagged sections.
     */
    suspend fun load(
        campusId: Long?,
        includeLedger: Boolean,
        includeTeaching: Boolean,
        includeCounter: Boolean,
        includeClassDues: Boolean,
    ): AppResult<DashboardData>

    /** Non-payers, optionally limited to a class. */
    suspend fun nonPayers(
        campusId: Long?,
        classId: Long? = null,
        sort: NonPayerSort = NonPayerSort.HIGHEST_DUE,
        page: Int = 1,
        size: Int = 200,
    ): AppResult<NonPayerList>
}
