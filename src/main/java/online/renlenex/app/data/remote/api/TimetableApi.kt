package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.AssignCoverRequestDto
import online.renlenex.app.data.remote.dto.BellScheduleDto
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.CoverCandidatesDto
import online.renlenex.app.data.remote.dto.CoverDayDto
import online.renlenex.app.data.remote.dto.CoverNeededListDto
import online.renlenex.app.data.remote.dto.CoverSheetDto
import online.renlenex.app.data.remote.dto.FreeTeachersDto
import online.renlenex.app.data.remote.dto.SaveClassTimetableRequestDto
import online.renlenex.app.data.remote.dto.SaveScheduleRequestDto
import online.renlenex.app.data.remote.dto.SaveSlotsRequestDto
import online.renlenex.app.data.remote.dto.SaveSlotsResponseDto
import online.renlenex.app.data.remote.dto.SetClassScheduleRequestDto
import online.renlenex.app.data.remote.dto.TeacherTimetableDto
import online.renlenex.app.data.remote.dto.TimetableCoverageDto
import online.renlenex.app.data.remote.dto.WeekSlotsDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

// Fetches week slots from the timetable endpoint and turns failed responses into ApiException.
class TimetableApi(private val client: HttpClient) {

    suspend fun slots(campusId: Long?, scheduleId: Long? = null): WeekSlotsDto {
        val response = client.get("timetable/slots") {
            // A null id leaves the parameter off the query entirely, so the server never receives
            // an empty value.
            campusId?.let { parameter("campusId", it) }
            scheduleId?.let { parameter("scheduleId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; a body that fails to parse as WeekSlotsDto propagates
        // uncaught.
        return response.body()
    }

    /**
     * `PUT timetable/schedules` with [request] as the body. A non-success
     * status throws [ApiException], built from the error envelope when one
     * can be read.
     */
    suspend fun saveSchedule(request: SaveScheduleRequestDto): BellScheduleDto {
        val response = client.put("timetable/schedules") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is not fatal; the status alone is mapped then.
            val envelope = try {
                // Any exception while reading the body, including a parse failure, leaves the
                // envelope null.
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status. A body that cannot be read as BellScheduleDto throws here
        // and is not caught, unlike the error envelope above.
        return response.body()
    }

    /**
     * API functions for the schedule-based timetable.
     */
    /** `PUT /timetable/classes/{classId}/schedule` — assign or clear the class's timetable. */
    suspend fun setClassSchedule(classId: Long, scheduleId: Long?): ClassTimetableDto {
        val response = client.put("timetable/classes/$classId/schedule") {
            // A null scheduleId clears the class's timetable instead of assigning one.
            setBody(SetClassScheduleRequestDto(scheduleId = scheduleId))
        }
        // Any 2xx status counts as success and its body is decoded as the updated class timetable.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an error, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // Every non-2xx status throws here; the envelope may be null.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /**
     * Non-2xx responses always become ApiException; callers never see a raw error status.
     */
    /** PUT /timetable/slots */
    suspend fun saveSlots(request: SaveSlotsRequestDto): SaveSlotsResponseDto {
        val resp = client.put("timetable/slots") {
            setBody(request)
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an error mapped from the status code.
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        // Decoding follows the status check, so a malformed 2xx body throws the decoder's
        // exception, not ApiException.
        return resp.body()
    }

    /** GET /timetable/classes/{classId} */
    suspend fun classTimetable(classId: Long): ClassTimetableDto {
        // A Long interpolates as digits with an optional minus sign, so the path needs no
        // escaping.
        val resp = client.get("timetable/classes/$classId")
        if (!resp.status.isSuccess()) {
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        return resp.body()
    }

    /**
     * Every call returns the decoded body for a 2xx status and otherwise throws ApiException, built
     * from the status code and any error envelope.
     */
    /** Saves the timetable of a class and returns the timetable the server sends back. */
    suspend fun saveClassTimetable(classId: Long, request: SaveClassTimetableRequestDto): ClassTimetableDto {
        val response = client.put("timetable/classes/$classId") { setBody(request) }
        // Any status outside 200..299, including 3xx, falls through to the error path.
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an ApiException, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        // A null envelope means mapHttpError has only the status code to go on.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Fetches the timetable of a teacher. */
    suspend fun teacherTimetable(teacherId: Long): TeacherTimetableDto {
        val response = client.get("timetable/teachers/$teacherId")
        if (response.status.isSuccess()) return response.body()
        // An unreadable error body still yields an ApiException, just without the envelope.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** Current user's timetable. */
    suspend fun myTimetable(): TeacherTimetableDto {
        val response = client.get("me/timetable")
        // Checked before decoding, because a failed response carries an error envelope, not a
        // timetable.
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, response.bodyOrNull()))
        }
        return response.body()
    }

    /**
     * Teachers free in [slotId].
     */
    suspend fun freeTeachers(slotId: Long): FreeTeachersDto {
        val response = client.get("timetable/free-teachers") { parameter("slotId", slotId) }
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, response.bodyOrNull()))
        }
        return response.body()
    }

    /** Error envelope of a failed response, or null when it can't be read. */
    private suspend fun io.ktor.client.statement.HttpResponse.bodyOrNull(): ApiErrorEnvelope? =
        try {
            body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }

    // A failed response becomes an ApiException; the error envelope is read
    // when the body can be parsed, otherwise it is left null.
    suspend fun coverage(campusId: Long? = null): TimetableCoverageDto {
        val response = client.get("timetable/coverage") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // A non-JSON error body must not hide the HTTP failure, so any parse exception gives a
            // null envelope and the status code still reaches mapHttpError.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        // The DTO is parsed only on a 2xx response, so a failed call never shows up as a parse
        // error.
        return response.body()
    }

    suspend fun coverNeeded(date: String? = null, campusId: Long? = null): CoverNeededListDto {
        val response = client.get("timetable/cover/needed") {
            // Each null filter is left out of the query, so with both null the request has no
            // parameters.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        return response.body()
    }

    /*
     * Fetches cover-day and cover-candidate data over the HTTP client and turns
     * failed responses into ApiException.
     */
    /**
     * Throws ApiException for any non-2xx status; otherwise decodes the body as CoverDayDto.
     */
    suspend fun coverDay(teacherId: Long, date: String?): CoverDayDto {
        val resp = client.get("timetable/cover") {
            parameter("teacherId", teacherId)
            // A null date sends no date parameter at all, rather than an empty one.
            if (date != null) parameter("date", date)
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone.
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        // Decoding happens only after the status check, so an error body is never read as a
        // CoverDayDto.
        return resp.body()
    }

    /**
     * Same contract as coverDay, but keyed by timetable entry rather than teacher.
     */
    suspend fun coverCandidates(entryId: Long, date: String?): CoverCandidatesDto {
        val resp = client.get("timetable/cover/free") {
            parameter("entryId", entryId)
            if (date != null) parameter("date", date)
        }
        if (!resp.status.isSuccess()) {
            val err = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, err))
        }
        return resp.body()
    }

    // Each call posts or deletes over the client, returns the cover day on success,
    // and otherwise maps the HTTP error envelope into an ApiException.
    /** POST /timetable/cover */
    suspend fun assignCover(request: AssignCoverRequestDto): CoverDayDto {
        val response = client.post("timetable/cover") {
            setBody(request)
        }
        // Only 200–299 count as success, so any other status, including an unfollowed 3xx, becomes
        // an ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body maps from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A 2xx response whose body does not decode throws the decoding exception directly, not an
        // ApiException.
        return response.body<CoverDayDto>()
    }

    /** DELETE /timetable/cover/{id} */
    suspend fun removeCover(id: Long): CoverDayDto {
        // A Long id renders as plain digits, with a leading minus if negative, so the path needs
        // no escaping.
        val response = client.delete("timetable/cover/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body maps from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<CoverDayDto>()
    }

    /** GET timetable/cover/day */
    suspend fun coverSheet(date: String?, campusId: Long?): CoverSheetDto {
        val resp = client.get("timetable/cover/day") {
            // A null date or campusId is left out of the query entirely rather than sent as an
            // empty value.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        // Reached only for 2xx statuses; a body that fails to deserialize throws from here
        // unmapped, not as ApiException.
        return resp.body()
    }

    /** GET timetable/cover/print, returned as HTML text. */
    suspend fun coverPrintHtml(date: String?, campusId: Long?): String {
        val resp = client.get("timetable/cover/print") {
            // Same optional query parameters as coverSheet.
            if (date != null) parameter("date", date)
            if (campusId != null) parameter("campusId", campusId)
        }
        return resp.htmlOrThrow()
    }

    // Requests that fetch printable timetable HTML for a class, a teacher or the current user.
    /**
     * Paths have no leading host, so each request resolves against the base URL configured on the
     * client.
     */
    suspend fun classPrintHtml(classId: Long): String =
        client.get("timetable/classes/$classId/print").htmlOrThrow()

    suspend fun teacherPrintHtml(teacherId: Long): String =
        client.get("timetable/teachers/$teacherId/print").htmlOrThrow()

    /**
     * Takes no id because the path itself names the current user's timetable.
     */
    suspend fun myPrintHtml(): String = client.get("me/timetable/print").htmlOrThrow()

    /** Server-rendered print HTML for the given classes and teachers. */
    suspend fun bulkPrintHtml(classIds: List<Long>, teacherIds: List<Long>): String {
        // Each id list goes as one comma-separated parameter; empty lists are left out.
        val resp: HttpResponse = client.get("timetable/print") {
            // With both lists empty the request carries no query parameters at all; for classIds
            // [3, 7] it sends classIds=3,7.
            if (classIds.isNotEmpty()) parameter("classIds", classIds.joinToString(","))
            if (teacherIds.isNotEmpty()) parameter("teacherIds", teacherIds.joinToString(","))
        }
        return resp.htmlOrThrow()
    }
}
