package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.CalendarApi
import online.renlenex.app.data.remote.dto.SaveCalendarDayRequestDto
import online.renlenex.app.data.remote.dto.SaveWeeklyOffsRequestDto
import online.renlenex.app.data.remote.dto.WeeklyOffDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CalendarEntry
import online.renlenex.app.domain.model.SchoolCalendar
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.model.WeeklyOffs
import online.renlenex.app.domain.repository.CalendarRepository

class CalendarRepositoryImpl(
    private val calendarApi: CalendarApi,
) : CalendarRepository {

    /**
     * Null campusId, from or to values are passed to the API unchanged, with no defaults applied
     * here.
     */
    override suspend fun calendar(campusId: Long?, from: String?, to: String?): AppResult<SchoolCalendar> = call {
        calendarApi.calendar(campusId, from, to).toDomain()
    }

    override suspend fun weeklyOffs(campusId: Long?): AppResult<WeeklyOffs> = call {
        calendarApi.weeklyOffs(campusId).toDomain()
    }

    override suspend fun saveWeeklyOffs(offs: List<WeeklyOff>, campusId: Long?): AppResult<WeeklyOffs> = call {
        // Only dayOfWeek and weekOfMonth are copied from each WeeklyOff, and the saved result
        // comes from the API's response rather than the input list.
        calendarApi.saveWeeklyOffs(
            SaveWeeklyOffsRequestDto(
                campusId = campusId,
                offs = offs.map { WeeklyOffDto(it.dayOfWeek, it.weekOfMonth) },
            ),
        ).toDomain()
    }

    override suspend fun days(campusId: Long?, from: String?, to: String?): AppResult<List<CalendarEntry>> = call {
        // The list is unwrapped from the response's entries field, so an empty entries list still
        // yields Success with an empty list.
        calendarApi.days(campusId, from, to).entries.map { it.toDomain() }
    }

    override suspend fun saveDay(
        id: Long?, name: String, startDate: String,
        endDate: String?, kind: String, note: String?, campusId: Long?,
    ): AppResult<CalendarEntry> = call {
        calendarApi.saveDay(
            SaveCalendarDayRequestDto(
                id = id, campusId = campusId, name = name,
                startDate = startDate, endDate = endDate, kind = kind, note = note,
            ),
        ).toDomain()
    }

    override suspend fun deleteDay(id: Long): AppResult<Unit> = call {
        calendarApi.deleteDay(id)
        // The API's return value is discarded, and the explicit Unit makes the block's type match
        // AppResult<Unit>.
        Unit
    }

    // Wraps any failure as a domain error, but lets coroutine cancellation propagate.
    private inline fun <T> call(block: () -> T): AppResult<T> =
        try { AppResult.Success(block()) }
        catch (t: CancellationException) { throw t }
        catch (t: Throwable) { AppResult.Failure(t.toDomainError()) }
}
