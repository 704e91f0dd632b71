package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.BellScheduleDto
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.CoverCandidateDto
import online.renlenex.app.data.remote.dto.CoverCandidatesDto
import online.renlenex.app.data.remote.dto.CoverDayDto
import online.renlenex.app.data.remote.dto.CoverDto
import online.renlenex.app.data.remote.dto.CoverNeededListDto
import online.renlenex.app.data.remote.dto.CoverPeriodDto
import online.renlenex.app.data.remote.dto.CoverSheetDto
import online.renlenex.app.data.remote.dto.DaySlotsDto
import online.renlenex.app.data.remote.dto.PeriodSlotDto
import online.renlenex.app.data.remote.dto.TeacherTimetableDto
import online.renlenex.app.data.remote.dto.TimetableCoverageDto
import online.renlenex.app.data.remote.dto.TimetableEntryDto
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.ClassCoverage
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.Cover
import online.renlenex.app.domain.model.CoverCandidate
import online.renlenex.app.domain.model.CoverCandidates
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.domain.model.CoverNeededList
import online.renlenex.app.domain.model.CoverPeriod
import online.renlenex.app.domain.model.CoverSheet
import online.renlenex.app.domain.model.CoverSheetRow
import online.renlenex.app.domain.model.DaySlots
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.TeacherPeriod
import online.renlenex.app.domain.model.TeacherTimetable
import online.renlenex.app.domain.model.TimetableCoverage
import online.renlenex.app.domain.model.TimetableEntry

/**
 * Arguments are passed by position, so their order must follow the PeriodSlot constructor.
 * Swapping two fields of the same type, such as startTime and endTime, would still compile.
 */
internal fun PeriodSlotDto.toDomain() =
    PeriodSlot(this.id, this.dayOfWeek, this.position, this.label, this.startTime, this.endTime, this.isBreak)

/**
 * Slots are mapped in the order received, and an empty slot list yields a DaySlots with an empty
 * list.
 */
internal fun DaySlotsDto.toDomain() =
    DaySlots(dayOfWeek, slots.map { it.toDomain() })

internal fun TimetableEntryDto.toDomain() =
    TimetableEntry(
        id, periodSlotId, dayOfWeek, position,
        subjectId, subjectName, teacherId, teacherName, note,
    )

internal fun BellScheduleDto.toDomain() =
    BellSchedule(id, name, isDefault, classCount)

/**
 * The days and entries lists are converted independently, so no entry is checked against the day
 * slots here.
 */
internal fun ClassTimetableDto.toDomain() =
    ClassTimetable(
        classId, className, section, academicYear, scheduleId, scheduleName, followsDefault,
        days = days.map { it.toDomain() },
        entries = entries.map { it.toDomain() },
    )

/**
 * Periods are built inline from each period DTO. todayClosed stays null when the DTO has none,
 * instead of failing.
 */
internal fun TeacherTimetableDto.toDomain() =
    TeacherTimetable(
        teacherId, teacherName, today, todayDayOfWeek,
        days = days.map { it.toDomain() },
        periods = periods.map {
            TeacherPeriod(
                it.entryId, it.periodSlotId, it.dayOfWeek, it.position, it.label,
                it.startTime, it.endTime, it.classId, it.className, it.section,
                it.subjectId, it.subjectName, it.note,
            )
        },
        cover = cover.map { it.toDomain() },
        todayClosed = todayClosed?.toDomain(),
    )

internal fun TimetableCoverageDto.toDomain() =
    TimetableCoverage(
        campusId, teachingPeriodsPerWeek,
        classes = classes.map {
            ClassCoverage(
                it.classId, it.className, it.section, it.academicYear, it.scheduleName,
                it.teachingPeriods, it.filled, it.unassignedTeacher,
            )
        },
        complete = complete,
    )

/**
 * The safe call leaves cover null when the period has no cover attached.
 */
internal fun CoverPeriodDto.toDomain() =
    CoverPeriod(
        timetableEntryId, dayOfWeek, position, label, startTime, endTime, isBreak,
        classId, className, section, subjectId, subjectName, note,
        teacherId, teacherName,
        cover = cover?.toDomain(),
    )

internal fun CoverDto.toDomain() =
    Cover(id, onDate, timetableEntryId, substituteTeacherId, substituteName, reason)

internal fun CoverDayDto.toDomain() =
    CoverDay(
        teacherId, teacherName, onDate, dayOfWeek,
        periods.map { it.toDomain() }, closed?.toDomain(),
    )

/**
 * A CoverNeeded is built inline from each teacher DTO, keeping server order.
 */
internal fun CoverNeededListDto.toDomain() =
    CoverNeededList(
        onDate, campusId,
        teachers.map {
            CoverNeeded(it.teacherId, it.employeeId, it.name, it.status, it.lessons, it.arranged)
        },
    )

/**
 * Free and unavailable candidates share the CoverCandidate mapper below, so a change there affects
 * both lists.
 */
internal fun CoverCandidatesDto.toDomain() =
    CoverCandidates(
        timetableEntryId, onDate, startTime, endTime,
        free = free.map { it.toDomain() },
        unavailable = unavailable.map { it.toDomain() },
    )

internal fun CoverCandidateDto.toDomain() =
    CoverCandidate(
        teacherId, employeeId, name, designation, availability,
        busyWith, teachesThisClass,
    )

/**
 * Each row is copied field by field into a CoverSheetRow. An empty rows list gives a sheet with no
 * rows.
 */
internal fun CoverSheetDto.toDomain() =
    CoverSheet(
        campusId, onDate,
        rows.map {
            CoverSheetRow(
                it.position, it.label, it.startTime, it.className, it.section,
                it.subjectName, it.insteadOf, it.coveredBy, it.reason,
            )
        },
    )
