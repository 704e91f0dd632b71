/*
 * Implements the attendance repository by forwarding each operation to AttendanceApi or
 * ReportsApi, converting response DTOs into domain models and wrapping the outcome in AppResult.
 * Every override runs its body through the private call helper, so network and mapping errors come
 * back as AppResult.Failure rather than being thrown. The write methods convert domain marks into
 * request DTOs and return only the marked count from the response. The class holds no mutable
 * state beyond the two injected APIs.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.AttendanceApi
import online.renlenex.app.data.remote.api.ReportsApi
import online.renlenex.app.data.remote.dto.MarkStaffAttendanceRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentAttendanceRequestDto
import online.renlenex.app.data.remote.dto.StaffAttendanceEntryInputDto
import online.renlenex.app.data.remote.dto.StudentAttendanceEntryInputDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AbsentStudents
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.StaffAttendanceMark
import online.renlenex.app.domain.model.StaffAttendanceRoster
import online.renlenex.app.domain.model.StudentAttendanceMark
import online.renlenex.app.domain.model.StudentAttendanceRoster
import online.renlenex.app.domain.model.TeacherSummary
import online.renlenex.app.domain.repository.AttendanceRepository

class AttendanceRepositoryImpl(
    private val attendanceApi: AttendanceApi,
    private val reportsApi: ReportsApi,
) : AttendanceRepository {

    override suspend fun myClasses(): AppResult<TeacherSummary> = call {
        val s = reportsApi.teacherSummary()
        TeacherSummary(
            myClasses = s.myClasses.map { it.toDomain() },
            unmarkedCount = s.unmarkedCount,
            papersToMark = s.papersToMark,
            presentToday = s.presentToday,
            markedToday = s.markedToday,
        )
    }

    override suspend fun studentRoster(classId: Long, date: String): AppResult<StudentAttendanceRoster> = call {
        attendanceApi.studentRoster(classId, date).toDomain()
    }

    override suspend fun absentStudents(date: String, campusId: Long?): AppResult<AbsentStudents> = call {
        attendanceApi.absentStudents(date, campusId).toDomain()
    }

    override suspend fun markStudents(
        classId: Long,
        date: String,
        entries: List<StudentAttendanceMark>,
        markAnyway: Boolean,
    ): AppResult<Int> = call {
        // Entries are converted in list order, and markAnyway is passed straight through in the
        // request. The returned Int is the server's marked field, not entries.size.
        attendanceApi.markStudents(
            MarkStudentAttendanceRequestDto(
                classId = classId,
                date = date,
                entries = entries.map { StudentAttendanceEntryInputDto(it.studentId, it.status, it.remark) },
                markAnyway = markAnyway,
            ),
        ).marked
    }

    override suspend fun staffRoster(date: String, campusId: Long?): AppResult<StaffAttendanceRoster> = call {
        attendanceApi.staffRoster(date, campusId).toDomain()
    }

    /**
     * A null campusId is placed in the request as is. Each entry carries its checkIn and checkOut
     * values unchanged.
     */
    override suspend fun markStaff(date: String, campusId: Long?, entries: List<StaffAttendanceMark>): AppResult<Int> = call {
        attendanceApi.markStaff(
            MarkStaffAttendanceRequestDto(
                date = date,
                entries = entries.map {
                    StaffAttendanceEntryInputDto(it.employeeId, it.status, it.checkIn, it.checkOut, it.remark)
                },
                campusId = campusId,
            ),
        ).marked
    }

    override suspend fun studentHistory(studentId: Long, from: String?, to: String?): AppResult<AttendanceSummary> = call {
        attendanceApi.studentHistory(studentId, from, to).toSummary()
    }

    override suspend fun staffHistory(employeeId: Long, from: String?, to: String?): AppResult<AttendanceSummary> = call {
        attendanceApi.staffHistory(employeeId, from, to).toSummary()
    }

    /**
     * Because call is inline, block can make suspend API calls when it is used inside the suspend
     * overrides. Anything thrown while building the result, including DTO mapping, is caught here.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (ce: CancellationException) {
        // Rethrow cancellation so structured concurrency keeps working.
        throw ce
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
