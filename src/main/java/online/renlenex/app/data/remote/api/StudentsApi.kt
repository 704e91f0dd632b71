package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BalanceDto
import online.renlenex.app.data.remote.dto.BillOneTimeFeesResultDto
import online.renlenex.app.data.remote.dto.ClassDto
import online.renlenex.app.data.remote.dto.CreateStudentRequestDto
import online.renlenex.app.data.remote.dto.EnrollmentDto
import online.renlenex.app.data.remote.dto.EnrollmentInputDto
import online.renlenex.app.data.remote.dto.GuardianSearchItemDto
import online.renlenex.app.data.remote.dto.LedgerEntryDto
import online.renlenex.app.data.remote.dto.LinkGuardianRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentLeftRequestDto
import online.renlenex.app.data.remote.dto.MarkStudentLeftResponseDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.StudentCreatedDto
import online.renlenex.app.data.remote.dto.StudentDetailDto
import online.renlenex.app.data.remote.dto.StudentDocumentRequestDto
import online.renlenex.app.data.remote.dto.StudentPhotoRequestDto
import online.renlenex.app.data.remote.dto.StudentSummaryDto
import online.renlenex.app.data.remote.dto.UpdateStudentRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(private val client: HttpClient) {
    /**
     * Lists students, optionally filtered and sorted.
     *
     * [hasDues] asks for only students with dues and [admittedFrom] for admissions
     * from that value on; [sort] sets the list ordering. The optional filters are
     * sent only when set. A non-success response is turned into an [ApiException].
     */
    suspend fun list(
        search: String?,
        classId: Long?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
        sort: String? = null,
        hasDues: Boolean = false,
        admittedFrom: String? = null,
    ): PageDto<StudentSummaryDto> {
        val response = client.get("students") {
            // A blank or whitespace-only search is dropped, so it lists the same as no search
            // rather than matching whitespace.
            search?.takeIf { it.isNotBlank() }?.let { parameter("search", it) }
            classId?.let { parameter("classId", it) }
            status?.let { parameter("status", it) }
            sort?.let { parameter("sort", it) }
            // False is never sent, so a false value and the default build the same request; there
            // is no way to ask for only students without dues.
            if (hasDues) parameter("hasDues", true)
            admittedFrom?.let { parameter("admittedFrom", it) }
            // Page and size are always sent, unlike the filters above.
            parameter("page", page)
            parameter("size", size)
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps with no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The HTTP status code is always passed, even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Any non-2xx status throws ApiException rather than returning. The success body is decoded
     * only after this check, so an error payload is never parsed as StudentCreatedDto.
     */
    suspend fun create(request: CreateStudentRequestDto): StudentCreatedDto {
        val response = client.post("students") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that cannot be read maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun get(id: Long): StudentDetailDto {
        // The id goes into the path unchecked, so a zero or negative id is still sent and any
        // rejection comes back as an HTTP error status.
        val response = client.get("students/$id")
        if (!response.status.isSuccess()) {
            // An error body that cannot be read maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * GET students/guardians. [search] and [campusId] are sent as query parameters only when set.
     * An unsuccessful response is mapped to an [ApiException].
     */
    suspend fun searchGuardians(
        search: String?,
        campusId: Long? = null,
    ): List<GuardianSearchItemDto> {
        val response = client.get("students/guardians") {
            search?.let { parameter("search", it) }
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An error body that can't be read leaves the envelope null
            val errorBody = try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, errorBody))
        }
        // Reached only for 2xx statuses. A successful body that doesn't fit the list type fails in
        // deserialization, not as an ApiException.
        return response.body()
    }

    /**
     * Each call either returns the decoded StudentDetailDto or throws ApiException; it never returns
     * null or a partial result.
     */
    suspend fun linkGuardian(studentId: Long, request: LinkGuardianRequestDto): StudentDetailDto {
        val resp = client.post("students/$studentId/guardians/link") { setBody(request) }
        // Any non-2xx status throws here, so an error response is never parsed as a
        // StudentDetailDto.
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    suspend fun unlinkGuardian(studentId: Long, guardianId: Long): StudentDetailDto {
        val resp = client.delete("students/$studentId/guardians/$guardianId")
        if (!resp.status.isSuccess()) {
            // As in linkGuardian, a missing or malformed envelope leaves the status code alone to
            // shape the error.
            val env = try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        return resp.body()
    }

    /** PUT /students/{id}/documents/{docType} */
    public suspend fun putDocument(
        studentId: Long,
        docType: String,
        request: StudentDocumentRequestDto,
    ) {
        val response = client.put("students/$studentId/documents/$docType") {
            setBody(request)
        }
        // Any 2xx status counts as success and the response body is never read; every other status
        // ends in an ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body is reported without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status always reaches mapHttpError, with or without an envelope.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    /**
     * Uploads a photo. Non-2xx responses surface [ApiException] via the shared
     * error mapper.
     */
    suspend fun putPhoto(
        studentId: Long,
        request: StudentPhotoRequestDto,
    ) {
        val response = client.put("students/$studentId/photo") { setBody(request) }
        // Any 2xx status counts as success, and the response body is never read in that case.
        if (response.status.isSuccess()) return
        // The error envelope is optional; an unreadable body maps to a null envelope.
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (e: Exception) {
            null
        }
        // The status code is always passed, so the mapper can still classify the failure when the
        // envelope is null.
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /**
     * Fetches the admission letter for a student and returns the response body as text.
     */
    suspend fun admissionLetterHtml(id: Long): String {
        // Only a 2xx body is returned as text; any other status throws ApiException.
        val response = client.get("students/$id/admission-letter")
        return response.htmlOrThrow()
    }

    /**
     * Posts the request for the given student id; any non-2xx status throws ApiException instead
     * of returning.
     */
    suspend fun markLeft(id: Long, request: MarkStudentLeftRequestDto): MarkStudentLeftResponseDto {
        val response = client.post("students/$id/mark-left") { setBody(request) }
        if (!response.status.isSuccess()) {
            // The error envelope is optional; an unreadable body maps to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding happens only after the status check, so an error body is never read as the
        // response type.
        return response.body()
    }

    /** Update one student by id. */
    suspend fun update(id: Long, request: UpdateStudentRequestDto): StudentDetailDto {
        val response = client.put("students/$id") { setBody(request) }
        // Any status outside 200–299 throws before parsing, so callers never receive a
        // StudentDetailDto built from an error response.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // mapHttpError gets the numeric status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Every non-2xx response from these calls surfaces as ApiException, never as a returned value.
     */
    /**
     * POST students/{id}/enrollments with [request] as the body. On success returns the
     * [EnrollmentDto]; otherwise throws [ApiException] built from the status and the error
     * envelope (null when the envelope can't be read).
     */
    suspend fun enroll(id: Long, request: EnrollmentInputDto): EnrollmentDto {
        val response: HttpResponse = client.post("students/$id/enrollments") { setBody(request) }
        if (!response.status.isSuccess()) {
            // Any failure reading the error body becomes null, so an empty or malformed envelope
            // never hides the HTTP status behind a parsing exception.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A body that fails to parse here is not wrapped in ApiException.
        return response.body<EnrollmentDto>()
    }

    /**
     * POST students/{id}/admission-invoice with no body. On success returns the
     * [BillOneTimeFeesResultDto]; otherwise throws [ApiException] built from the status and the
     * error envelope (null when the envelope can't be read).
     */
    suspend fun billAdmissionFees(id: Long): BillOneTimeFeesResultDto {
        // The empty block sends no body; the id in the path is the only input.
        val response: HttpResponse = client.post("students/$id/admission-invoice") { }
        if (!response.status.isSuccess()) {
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<BillOneTimeFeesResultDto>()
    }

    /**
     * Any non-2xx response throws ApiException, so a returned result always comes from a
     * successful response.
     */
    suspend fun admissionCharges(classId: Long, academicYear: String, campusId: Long? = null): BillOneTimeFeesResultDto {
        val response = client.get("students/admission-charges") {
            parameter("classId", classId)
            parameter("academicYear", academicYear)
            // A null campusId leaves the parameter out of the query entirely instead of sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone.
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    suspend fun balance(id: Long): BalanceDto {
        val response = client.get("students/$id/balance")
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped from the status code alone, as in
            // admissionCharges.
            val err = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, err))
        }
        return response.body()
    }

    suspend fun ledger(id: Long, size: Int = 100): PageDto<LedgerEntryDto> {
        // No page index is sent, only size.
        val response = client.get("students/$id/ledger") { parameter("size", size) }
        // Only a 2xx body is decoded as a page. Any other status throws ApiException built from
        // the numeric status code and the envelope, if one was read.
        if (!response.status.isSuccess()) {
            // An error body that can't be read as an envelope is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun classes(campusId: Long? = null, size: Int = 200): PageDto<ClassDto> {
        val response = client.get("classes") {
            parameter("size", size)
            // A null campusId sends no campusId parameter at all, so the request carries no campus
            // filter rather than a literal "null".
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // An error body that can't be read as an envelope is passed on as null.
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
