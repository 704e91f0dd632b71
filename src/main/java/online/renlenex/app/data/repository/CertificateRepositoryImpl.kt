package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.CertificatesApi
import online.renlenex.app.data.remote.dto.CertificateDto
import online.renlenex.app.data.remote.dto.CertificatePreviewDto
import online.renlenex.app.data.remote.dto.CertificateSnapshotDto
import online.renlenex.app.data.remote.dto.CertificateTypeDto
import online.renlenex.app.data.remote.dto.IssueCertificateRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificateField
import online.renlenex.app.domain.model.CertificatePreview
import online.renlenex.app.domain.model.CertificateSnapshot
import online.renlenex.app.domain.model.CertificateSubject
import online.renlenex.app.domain.model.CertificateType
import online.renlenex.app.domain.model.IssueCertificateInput
import online.renlenex.app.domain.model.Page
import online.renlenex.app.domain.repository.CertificateRepository

// Mappers between certificate DTOs and domain models, used by [CertificateRepositoryImpl].

private fun IssueCertificateInput.toDto() = IssueCertificateRequestDto(
    type = type,
    studentId = studentId,
    employeeId = employeeId,
    campusId = campusId,
    purpose = purpose?.trim()?.takeIf { it.isNotBlank() },
    conductRemarks = conductRemarks?.trim()?.takeIf { it.isNotBlank() },
    reasonForLeaving = reasonForLeaving?.trim()?.takeIf { it.isNotBlank() },
    qualifiedForPromotion = qualifiedForPromotion,
    duesOverrideReason = duesOverrideReason?.trim()?.takeIf { it.isNotBlank() },
    lastWorkingDay = lastWorkingDay?.trim()?.takeIf { it.isNotBlank() },
)

/**
 * The subject is matched after uppercasing, so "student" maps to STUDENT; any unrecognised value
 * maps to UNKNOWN rather than throwing.
 */
private fun CertificateTypeDto.toDomain() = CertificateType(
    type = type,
    label = label,
    subject = when (subject.uppercase()) {
        "STUDENT" -> CertificateSubject.STUDENT
        "EMPLOYEE" -> CertificateSubject.EMPLOYEE
        else -> CertificateSubject.UNKNOWN
    },
    enabled = enabled,
    purposeRequired = purposeRequired,
    duesGated = duesGated,
    reasonForLeavingRequired = reasonForLeavingRequired,
    conductRequired = conductRequired,
    lastWorkingDayRequired = lastWorkingDayRequired,
)

/**
 * The nested org is flattened into organizationName and affiliationNo, and fields keep the order the server
 * sent.
 */
private fun CertificateSnapshotDto.toDomain() = CertificateSnapshot(
    certificateNo = certificateNo,
    typeLabel = typeLabel,
    issuedOn = issuedOn,
    academicYear = academicYear,
    purpose = purpose,
    organizationName = org.name,
    affiliationNo = org.affiliationNo,
    subjectName = subjectName,
    subjectPhotoUrl = subjectPhotoUrl,
    body = body,
    fields = fields.map { CertificateField(label = it.label, value = it.value) },
    conductRemarks = conductRemarks,
    isDuplicate = duplicate,
)

/**
 * Fields are copied one to one, and the embedded snapshot is converted with the snapshot mapper.
 */
private fun CertificateDto.toDomain() = Certificate(
    id = id, certificateNo = certificateNo, type = type, typeLabel = typeLabel,
    personId = personId, studentId = studentId, employeeId = employeeId,
    subjectName = subjectName, academicYear = academicYear, issuedOn = issuedOn,
    purpose = purpose, reissueOfId = reissueOfId,
    duesOverrideReason = duesOverrideReason, cancelledAt = cancelledAt,
    cancelReason = cancelReason, isCancelled = isCancelled,
    snapshot = snapshot.toDomain(),
)

/**
 * The number preview, the HTML and the dues figures are passed through as the API returns them;
 * only the snapshot is converted.
 */
private fun CertificatePreviewDto.toDomain() = CertificatePreview(
    certificateNoPreview = certificateNoPreview,
    snapshot = snapshot.toDomain(),
    html = html,
    duesBalance = duesBalance,
    duesBlocked = duesBlocked,
)

/**
 * Holds no state beyond the API client, and each public method makes exactly one API call.
 */
class CertificateRepositoryImpl(
    private val certificatesApi: CertificatesApi,
) : CertificateRepository {

    override suspend fun types(): AppResult<List<CertificateType>> =
        call { certificatesApi.types().map { it.toDomain() } }

    // Before sending, toDto trims each optional text field and turns a blank one into null. For
    // example, a purpose of "  " is sent as null and " Visa " as "Visa".
    override suspend fun preview(input: IssueCertificateInput): AppResult<CertificatePreview> =
        call { certificatesApi.preview(input.toDto()).toDomain() }

    // Issue sends the same normalised DTO as preview, plus the caller's idempotency key.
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
        // The filters are forwarded in order, and null values pass through as given. Page and size
        // are not checked here.
        val dto = certificatesApi.list(studentId, personId, employeeId, type, from, to, page, size)
        // Only the items are mapped; page, size and total are copied unchanged from the response.
        online.renlenex.app.domain.model.Page(
            data = dto.data.map { it.toDomain() },
            page = dto.page,
            size = dto.size,
            total = dto.total,
        )
    }

    override suspend fun getById(id: Long): AppResult<Certificate> =
        call { certificatesApi.getById(id).toDomain() }

    // Returns the response string as is, with no mapping.
    override suspend fun documentHtml(id: Long): AppResult<String> =
        call { certificatesApi.documentHtml(id) }

    // The reason is required for a cancel but nullable for a reissue; both return the resulting
    // certificate mapped as usual.
    override suspend fun cancel(id: Long, reason: String): AppResult<Certificate> =
        call { certificatesApi.cancel(id, reason).toDomain() }

    override suspend fun reissue(id: Long, reason: String?): AppResult<Certificate> =
        call { certificatesApi.reissue(id, reason).toDomain() }

    // Wraps an API call; cancellation is rethrown, any other error becomes a domain failure.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrowing keeps cancellation of the calling coroutine from being turned into a Failure.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
