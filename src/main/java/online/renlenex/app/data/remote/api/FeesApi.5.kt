package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.FeePlanResponseDto

class FeesApi(private val client: HttpClient) {

    suspend fun getPlan(academicYear: String, campusId: Long? = null): FeePlanResponseDto =
        client.get("fees/plan") {
            parameter("academicYear", academicYear)
            // A null campusId leaves the parameter out of the query instead of sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }.unwrap()

}

// Decodes the body on success; otherwise reads the error envelope, if it can be parsed, and throws.
private suspend inline fun <reified T> HttpResponse.unwrap(): T {
    if (status.isSuccess()) return body<T>()
    // A parse failure is swallowed so the status code is still reported; mapHttpError then
    // receives a null envelope.
    val envelope = try {
        body<ApiErrorEnvelope>()
    } catch (e: Exception) {
        null
    }
    throw ApiException(mapHttpError(status.value, envelope))
}
