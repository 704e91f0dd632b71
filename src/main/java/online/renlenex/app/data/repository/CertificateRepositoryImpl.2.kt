package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.CertificatesApi
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificatePreview
import online.renlenex.app.domain.model.CertificateType
import online.renlenex.app.domain.model.IssueCertificateInput
import online.renlenex.app.domain.model.Page
import online.renlenex.app.domain.repository.CertificateRepository

class CertificateRepositoryImpl(
    private val certificatesApi: CertificatesApi,
) : CertificateRepository {

    override suspend fun types(): AppResult<List<CertificateType>> =
        call { certificatesApi.types().map { it.toDomain() } }

    override suspend fun preview(input: IssueCertificateInput): AppResult<CertificatePreview> =
        call { certificatesApi.preview(input.toDto()).toDomain() }

    override suspend fun issue(input: IssueCertificateInput, idempotencyKey: String): AppResult<Certificate> =
        call { certificatesApi.issue(input.toDto(), idempotencyKey).toDomain() }

    override suspend fun list(
        studentId: Long?,
        personId: Long?,
        employeeId: Long?,
        type: String?,
        from: String?,
        to: String?,
        page: Int,
        size: Int,
    ): AppResult<Page<Certificate>> = call {
        val dto = certificatesApi.list(studentId, personId, employeeId, type, from, to, page, size)
        // Paging fields come from the response, not from the page and size arguments passed in.
        online.renlenex.app.domain.model.Page(
            data = dto.data.map { it.toDomain() },
            page = dto.page,
            size = dto.size,
            total = dto.total,
        )
    }

    override suspend fun getById(id: Long): AppResult<Certificate> =
        call { certificatesApi.getById(id).toDomain() }

    override suspend fun documentHtml(id: Long): AppResult<String> =
        call { certificatesApi.documentHtml(id) }

    override suspend fun cancel(id: Long, reason: String): AppResult<Certificate> =
        call { certificatesApi.cancel(id, reason).toDomain() }

    override suspend fun reissue(id: Long, reason: String?): AppResult<Certificate> =
        call { certificatesApi.reissue(id, reason).toDomain() }

    // Wraps an API call; cancellation is rethrown, any other error becomes a domain failure.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, block runs inside the calling suspend function, so the
        // suspending API calls inside it are allowed.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Must stay ahead of the Throwable catch, or cancellation would be turned into a Failure
        // and never reach the calling coroutine.
        throw e
    } catch (t: Throwable) {
        // Any other Throwable, Errors included, is mapped instead of thrown, so callers get only
        // Success or Failure.
        AppResult.Failure(t.toDomainError())
    }
}
