/*
 * Wraps the certificate endpoints of a remote API around a shared Ktor HttpClient, using paths
 * relative to the client's configured base. Each call sends one request and checks the status. On
 * a non-success status it tries to decode an ApiErrorEnvelope, uses null if that fails, and throws
 * ApiException built by mapHttpError with the status code. On success the body is decoded into the
 * method's declared return type. Preview and issue post the same IssueCertificateRequestDto to
 * different paths, and the class keeps no state of its own beyond the client.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CancelCertificateRequestDto
import online.renlenex.app.data.remote.dto.CertificateDto
import online.renlenex.app.data.remote.dto.CertificatePreviewDto
import online.renlenex.app.data.remote.dto.CertificateTypeDto
import online.renlenex.app.data.remote.dto.IssueCertificateRequestDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.ReissueCertificateRequestDto

/** Certificates & Documents API. */
@Suppress("LongParameterList")
class CertificatesApi(private val client: HttpClient) {

    suspend fun types(): List<CertificateTypeDto> {
        val r = client.get("certificates/types")
        if (!r.status.isSuccess()) {
            // Decoding failures are swallowed here, so an empty or non-JSON error body still ends
            // in an ApiException rather than a serialization exception, and mapHttpError receives
            // null.
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            // For example, a 404 with an unreadable body becomes ApiException(mapHttpError(404,
            // null)).
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    suspend fun preview(request: IssueCertificateRequestDto): CertificatePreviewDto {
        val r = client.post("certificates/preview") { setBody(request) }
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    suspend fun issue(request: IssueCertificateRequestDto, idempotencyKey: String): CertificateDto {
        val r = client.post("certificates") {
            // The caller-supplied key is sent unchanged in the Idempotency-Key header; this method
            // neither generates nor checks it.
            header("Idempotency-Key", idempotencyKey)
            setBody(request)
        }
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    suspend fun list(
        studentId: Long?,
        personId: Long?,
        employeeId: Long?,
        type: String?,
        from: String?,
        to: String?,
        page: Int,
        size: Int,
    ): PageDto<CertificateDto> {
        val r = client.get("certificates") {
            // Null filters are left out of the query entirely rather than sent empty. For example,
            // studentId=5 with the other filters null, page=0 and size=20 requests
            // certificates?studentId=5&page=0&size=20.
            studentId?.let { parameter("studentId", it) }
            personId?.let { parameter("personId", it) }
            employeeId?.let { parameter("employeeId", it) }
            type?.let { parameter("type", it) }
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
            // Page and size are always sent, with no range checks here.
            parameter("page", page)
            parameter("size", size)
        }
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    suspend fun getById(id: Long): CertificateDto {
        val r = client.get("certificates/$id")
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    /** Certificate document as HTML text. */
    suspend fun documentHtml(id: Long): String =
        client.get("certificates/$id/document").htmlOrThrow()

    /**
     * The reason is required here and wrapped in CancelCertificateRequestDto as the request body.
     */
    suspend fun cancel(id: Long, reason: String): CertificateDto {
        val r = client.post("certificates/$id/cancel") {
            setBody(CancelCertificateRequestDto(reason))
        }
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }

    /**
     * Unlike cancel, the reason may be null, yet a ReissueCertificateRequestDto body is still
     * sent.
     */
    suspend fun reissue(id: Long, reason: String?): CertificateDto {
        val r = client.post("certificates/$id/reissue") {
            setBody(ReissueCertificateRequestDto(reason))
        }
        if (!r.status.isSuccess()) {
            val e = try { r.body<ApiErrorEnvelope>() } catch (ex: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, e))
        }
        return r.body()
    }
}
