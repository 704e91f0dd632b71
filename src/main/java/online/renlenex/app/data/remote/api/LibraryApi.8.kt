package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibraryCopyLookupDto

class LibraryApi(private val client: HttpClient) {

    suspend fun byAccession(accessionNo: String, campusId: Long?): LibraryCopyLookupDto {
        // The accession number is trimmed, then encoded so it travels as a single path segment.
        val response = client.get("library/copies/by-accession/${accessionNo.trim().encodeURLPathPart()}") {
            // A null campusId sends no query parameter.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws, so the body is decoded as a DTO only on success.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
