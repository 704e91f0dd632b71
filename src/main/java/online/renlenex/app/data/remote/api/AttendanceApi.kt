/*
 * Wraps the shared HttpClient in one suspend method per attendance route: student and staff day
 * rosters, marking attendance, the absent-student list, and per-person history. Each method builds
 * a relative path and query, sends the request, and on a non-2xx status tries to read an
 * ApiErrorEnvelope before throwing an ApiException built by mapHttpError. Otherwise it
 * deserializes the body into the declared return type. The methods share no state beyond the
 * client, so they can be called in any order.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.AbsentStudentsDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.MarkStaffAttendanceRequestDto
import online.renlenex.app.data.remote.dto.MarkStaffAttendanceResponseDto
import online.renlenex.app.data.remote.dto.MarkStudentAttendanceRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentAttendanceResponseDto
import online.renlenex.app.data.remote.dto.StaffAttendanceHistoryDto
import online.renlenex.app.data.remote.dto.StaffAttendanceRosterDto
import online.renlenex.app.data.remote.dto.StudentAttendanceHistoryDto
import online.renlenex.app.data.remote.dto.StudentAttendanceRosterDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Typed HTTP methods for attendance routes.
 *
 * NOTE: the student history route is `students/{id}/attendance`.
 * Staff day routes are `attendance/staff`.
 */
class AttendanceApi(private val client: HttpClient) {

    // -- Student (day) --

    suspend fun studentRoster(classId: Long, date: String): StudentAttendanceRosterDto {
        val r = client.get("attendance/students") {
            parameter("classId", classId)
            parameter("date", date)
        }
        if (!r.status.isSuccess()) {
            // The error body is parsed only on a best-effort basis. If it is empty or not an
            // envelope, the exception is swallowed and mapHttpError gets null with the raw status
            // code, so an HTTP failure here surfaces as ApiException rather than as a
            // deserialization error.
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        // This line is only reached on a 2xx status. The target type is inferred from the return
        // type, so a malformed success body throws from here and is not wrapped in ApiException.
        return r.body()
    }

    suspend fun absentStudents(date: String, campusId: Long?): AbsentStudentsDto {
        val r = client.get("attendance/students/absent") {
            parameter("date", date)
            // A null campusId leaves the parameter out entirely instead of sending an empty value,
            // so absentStudents(date, null) sends only the date.
            campusId?.let { parameter("campusId", it) }
        }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }

    suspend fun markStudents(request: MarkStudentAttendanceRequestDto): MarkStudentAttendanceResponseDto {
        // The whole payload travels in the request body and no query parameters are added; the
        // path matches studentRoster, and only the POST method tells the two apart.
        val r = client.post("attendance/students") { setBody(request) }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }

    // -- Staff (day) --

    suspend fun staffRoster(date: String, campusId: Long?): StaffAttendanceRosterDto {
        val r = client.get("attendance/staff") {
            parameter("date", date)
            campusId?.let { parameter("campusId", it) }
        }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }

    suspend fun markStaff(request: MarkStaffAttendanceRequestDto): MarkStaffAttendanceResponseDto {
        // This shares its path with staffRoster, and the POST method separates marking from
        // reading.
        val r = client.post("attendance/staff") { setBody(request) }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }

    // -- Histories --

    suspend fun studentHistory(
        studentId: Long,
        from: String?,
        to: String?,
    ): StudentAttendanceHistoryDto {
        // The id is placed in the path, and each range bound is optional. Passing only from sends
        // a single bound and leaves the other end to the server.
        val r = client.get("students/$studentId/attendance") {
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }

    suspend fun staffHistory(
        employeeId: Long,
        from: String?,
        to: String?,
    ): StaffAttendanceHistoryDto {
        // This mirrors studentHistory under the employees path, so an employeeId of 42 becomes
        // employees/42/attendance.
        val r = client.get("employees/$employeeId/attendance") {
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!r.status.isSuccess()) {
            val err = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, err))
        }
        return r.body()
    }
}
