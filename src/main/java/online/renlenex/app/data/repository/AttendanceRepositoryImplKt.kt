@file:JvmName("AttendanceRepositoryImplKt")

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.AbsentStudentsDto
import online.renlenex.app.data.remote.dto.StaffAttendanceHistoryDto
import online.renlenex.app.data.remote.dto.StaffAttendanceRosterDto
import online.renlenex.app.data.remote.dto.StudentAttendanceHistoryDto
import online.renlenex.app.data.remote.dto.StudentAttendanceRosterDto
import online.renlenex.app.domain.model.AbsentStudentRow
import online.renlenex.app.domain.model.AbsentStudents
import online.renlenex.app.domain.model.AttendanceDay
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.StaffAttendanceRoster
import online.renlenex.app.domain.model.StaffRosterRow
import online.renlenex.app.domain.model.StudentAttendanceRoster
import online.renlenex.app.domain.model.StudentRosterRow

/**
 * Arguments up to `percent` are positional, so they must follow AttendanceSummary's parameter
 * order.
 */
internal fun StudentAttendanceHistoryDto.toSummary(): AttendanceSummary = AttendanceSummary(
    from, to, present, absent, late, halfDay, leave, marked, percent,
    days = days.map { AttendanceDay(it.date, it.status) },
    workingDays = workingDays, closedMarks = closedMarks,
    closedDays = closedDays.map { it.toDomain() },
)

/**
 * Only from and to are positional and the rest are named. Parameters not passed here, such as
 * workingDays, closedMarks and closedDays, take AttendanceSummary's defaults.
 */
internal fun StaffAttendanceHistoryDto.toSummary(): AttendanceSummary = AttendanceSummary(
    from, to,
    present = present, absent = absent, late = late, halfDay = halfDay,
    off = onLeave + weekOff,        // staff leave buckets fold into the shared "off" tally
    marked = marked, percent = percent,
    days = days.map { AttendanceDay(it.date, it.status) },
)

/**
 * The five header values are positional, so they must follow StudentAttendanceRoster's parameter
 * order. A null closed stays null.
 */
internal fun StudentAttendanceRosterDto.toDomain(): StudentAttendanceRoster = StudentAttendanceRoster(
    classId, className, section, academicYear, date,
    entries = entries.map {
        StudentRosterRow(it.studentId, it.admissionNo, it.rollNo, it.firstName, it.lastName, it.photoUrl, it.status, it.remark)
    },
    closed = closed?.toDomain(),
)

internal fun AbsentStudentsDto.toDomain(): AbsentStudents = AbsentStudents(
    date = date,
    absent = absent,
    onLeave = onLeave,
    entries = entries.map {
        // These eleven arguments are positional, so they must match AbsentStudentRow's constructor
        // order. Each row also carries its own class and section.
        AbsentStudentRow(
            it.studentId, it.admissionNo, it.rollNo, it.firstName, it.lastName, it.photoUrl,
            it.classId, it.className, it.section, it.status, it.remark,
        )
    },
)

internal fun StaffAttendanceRosterDto.toDomain(): StaffAttendanceRoster = StaffAttendanceRoster(
    campusId = campusId,
    date = date,
    entries = entries.map {
        // These arguments are positional like the student row, so check StaffRosterRow's parameter
        // order before adding or moving a field.
        StaffRosterRow(it.employeeId, it.employeeNo, it.designation, it.firstName, it.lastName, it.photoUrl, it.status, it.checkIn, it.checkOut, it.remark)
    },
    closed = closed?.toDomain(),
)
