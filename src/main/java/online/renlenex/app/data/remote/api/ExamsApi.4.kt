package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassSubjectDto
import online.renlenex.app.data.remote.dto.SetClassSubjectsRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Each call returns the decoded list or throws; a failed status never yields an empty list.
 */
class ExamsApi(private val client: HttpClient) {

    /** Reads the subjects of a class; a failed response becomes ApiException. */
    suspend fun classSubjects(classId: Long): List<ClassSubjectDto> {
        val resp = client.get("classes/$classId/subjects")
        // isSuccess accepts only 200 to 299; every other status ends in ApiException.
        if (!resp.status.isSuccess()) {
            // The error envelope is optional: an unreadable body maps with null.
            val envelope = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        // A 2xx body that fails to decode is not caught here, so it surfaces as the decoding
        // exception, not ApiException.
        return resp.body()
    }

    /** Sets the class's subject set; a failed response becomes ApiException. */
    suspend fun setClassSubjects(classId: Long, request: SetClassSubjectsRequestDto): List<ClassSubjectDto> {
        val resp = client.put("classes/$classId/subjects") {
            setBody(request)
        }
        if (!resp.status.isSuccess()) {
            // The error envelope is optional: an unreadable body maps with null.
            val envelope = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        return resp.body()
    }
}
