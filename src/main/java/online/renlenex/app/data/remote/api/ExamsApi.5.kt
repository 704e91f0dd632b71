package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ClassGradeScalesDto
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Any non-2xx response becomes an ApiException, so callers never get an error body back as data.
 */
class ExamsApi(
  private val client: HttpClient,
) {
  /** GET grade-scales, optionally filtered by campusId and usage. */
  suspend fun gradeScales(
    campusId: Long?,
    usage: String? = null,
  ): List<GradeScaleDto> {
    val resp =
      client.get("grade-scales") {
        // Null filters are left out entirely, so no parameter is sent for them.
        campusId?.let { parameter("campusId", it) }
        usage?.let { parameter("usage", it) }
      }
    if (!resp.status.isSuccess()) {
      // A missing or non-envelope error body must not hide the HTTP status, so a parse failure
      // gives null and mapHttpError works from the status code alone.
      val env = try { resp.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
      throw ApiException(mapHttpError(resp.status.value, env))
    }
    return resp.body()
  }

  /** GET classes/{classId}/grade-scales */
  suspend fun classGradeScales(classId: Long): ClassGradeScalesDto {
    val resp = client.get("classes/$classId/grade-scales")
    if (!resp.status.isSuccess()) {
      val env = try { resp.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
      throw ApiException(mapHttpError(resp.status.value, env))
    }
    return resp.body()
  }
}
