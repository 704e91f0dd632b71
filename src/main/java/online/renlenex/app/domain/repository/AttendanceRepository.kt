/*
 * Declares the suspend operations for attendance: listing the caller's classes, loading student or
 * staff rosters for a date, recording marks and reading per-person history summaries. Every method
 * must run inside a coroutine, and each one wraps its outcome in AppResult.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AbsentStudents
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.StaffAttendanceMark
import online.renlenex.app.domain.model.StaffAttendanceRoster
import online.renlenex.app.domain.model.StudentAttendanceMark
import online.renlenex.app.domain.model.StudentAttendanceRoster
import online.renlenex.app.domain.model.TeacherSummary

interface AttendanceRepository {
    suspend fun myClasses(): AppResult<TeacherSummary>

    suspend fun studentRoster(classId: Long, date: String): AppResult<StudentAttendanceRoster>

    suspend fun absentStudents(date: String, campusId: Long?): AppResult<AbsentStudents>

    /**
     * markAnyway defaults to false. Kotlin does not let an implementation declare its own default,
     * so a caller that omits it always passes false.
     */
    suspend fun markStudents(
        classId: Long,
        date: String,
        entries: List<StudentAttendanceMark>,
        markAnyway: Boolean = false,
    ): AppResult<Int>

    suspend fun staffRoster(date: String, campusId: Long?): AppResult<StaffAttendanceRoster>

    suspend fun markStaff(date: String, campusId: Long?, entries: List<StaffAttendanceMark>): AppResult<Int>

    /**
     * staffHistory has the same shape with employeeId in place of studentId, and in both methods
     * either bound of the range may be null.
     */
    suspend fun studentHistory(studentId: Long, from: String?, to: String?): AppResult<AttendanceSummary>

    suspend fun staffHistory(employeeId: Long, from: String?, to: String?): AppResult<AttendanceSummary>
}
