/*
 * Extension functions that turn calendar DTOs into domain models. They copy scalar fields by name
 * and map nested lists element by element, keeping their order.
 */
@file:JvmName("CalendarRepositoryImplKt")

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.CalendarDayDto
import online.renlenex.app.data.remote.dto.ClosedDayDto
import online.renlenex.app.data.remote.dto.SchoolCalendarDto
import online.renlenex.app.data.remote.dto.WeeklyOffsDto
import online.renlenex.app.domain.model.CalendarEntry
import online.renlenex.app.domain.model.ClosedDay
import online.renlenex.app.domain.model.SchoolCalendar
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.model.WeeklyOffs

/**
 * This one is public while the other mappers here are internal, so code outside the module can
 * call it.
 */
fun ClosedDayDto.toDomain(): ClosedDay =
    ClosedDay(date = date, reason = reason, name = name)

internal fun SchoolCalendarDto.toDomain(): SchoolCalendar = SchoolCalendar(
    from = from, to = to, workingDays = workingDays,
    closedDays = closedDays.map { it.toDomain() },
)

/**
 * Each weekly off keeps its dayOfWeek and weekOfMonth pair, and the bell-schedule fields are
 * copied as given.
 */
internal fun WeeklyOffsDto.toDomain(): WeeklyOffs = WeeklyOffs(
    offs = offs.map { WeeklyOff(dayOfWeek = it.dayOfWeek, weekOfMonth = it.weekOfMonth) },
    bellScheduleDaysOff = bellScheduleDaysOff,
    hasBellSchedule = hasBellSchedule,
)

internal fun CalendarDayDto.toDomain(): CalendarEntry =
    CalendarEntry(id = id, name = name, startDate = startDate, endDate = endDate, kind = kind, note = note, days = days)
