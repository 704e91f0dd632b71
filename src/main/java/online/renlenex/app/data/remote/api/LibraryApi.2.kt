package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.LibrarySettingsDto
import online.renlenex.app.data.remote.dto.UpdateLibrarySettingsRequestDto
import online.renlenex.app.data.remote.mapHttpError

public class LibraryApi(private val client: HttpClient) {

    public suspend fun updateSettings(request: UpdateLibrarySettingsRequestDto): LibrarySettingsDto {
        val response = client.put("library/settings") { setBody(request) }
        // isSuccess accepts only 200–299, so any 3xx response the client returns is treated as an
        // error too.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val errorBody = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, errorBody))
        }
        // Only 2xx responses reach here. A body that fails to parse throws the deserializer's
        // exception, not ApiException.
        return response.body<LibrarySettingsDto>()
    }
}
