package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import online.renlenex.app.core.update.MobilePlatform
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.DesktopVersionDto
import online.renlenex.app.data.remote.dto.MobileVersionDto

/**
 * Lookups of the latest app release, for the desktop build and per mobile platform.
 */
class AppVersionApi(private val client: HttpClient) {

    /** `GET app/desktop-version` → desktop release descriptor. */
    suspend fun desktopVersion(): DesktopVersionDto {
        val response = client.get("app/desktop-version")
        // Any non-2xx status ends in ApiException, so a DesktopVersionDto is only ever parsed from
        // a successful response.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** `GET app/version/{platform}` → latest mobile build for the platform. */
    suspend fun mobileVersion(platform: MobilePlatform): MobileVersionDto {
        // The platform's slug is the last path segment, so each MobilePlatform is looked up
        // separately.
        val response = client.get("app/version/${platform.slug}")
        if (!response.status.isSuccess()) {
            // As in desktopVersion, a body that does not parse as ApiErrorEnvelope leaves the
            // envelope null, and mapHttpError still receives the status code.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
