/*
 * Declares the suspend calendar operations for a campus id that may be null: reading a whole
 * calendar or its dated entries over an optional range, reading and replacing weekly offs, and
 * saving or deleting single day entries.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CalendarEntry
import online.renlenex.app.domain.model.SchoolCalendar
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.model.WeeklyOffs

interface CalendarRepository {
    suspend fun calendar(campusId: Long?, from: String?, to: String?): AppResult<SchoolCalendar>

    suspend fun weeklyOffs(campusId: Long?): AppResult<WeeklyOffs>
    suspend fun saveWeeklyOffs(offs: List<WeeklyOff>, campusId: Long?): AppResult<WeeklyOffs>

    suspend fun days(campusId: Long?, from: String?, to: String?): AppResult<List<CalendarEntry>>
    /**
     * id and endDate are nullable while startDate is required, and the saved entry comes back in
     * the result.
     */
    suspend fun saveDay(
        id: Long?,
        name: String,
        startDate: String,
        endDate: String?,
        kind: String,
        note: String?,
        campusId: Long?,
    ): AppResult<CalendarEntry>

    suspend fun deleteDay(id: Long): AppResult<Unit>
}
