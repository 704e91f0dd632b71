package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassTimetableDto
import online.renlenex.app.data.remote.dto.SaveSlotsRequestDto
import online.renlenex.app.data.remote.dto.SaveSlotsResponseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Non-2xx responses always become ApiException; callers never see a raw error status.
 */
class TimetableApi(
    private val client: HttpClient,
) {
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

}
