package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.AddCandidateRequestDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ApplyBoardPresetRequestDto
import online.renlenex.app.data.remote.dto.ApplyBoardPresetResponseDto
import online.renlenex.app.data.remote.dto.ApplyTemplateRequestDto
import online.renlenex.app.data.remote.dto.ApplyTemplateResponseDto
import online.renlenex.app.data.remote.dto.AssessmentSchemeDto
import online.renlenex.app.data.remote.dto.BoardPresetDto
import online.renlenex.app.data.remote.dto.ClassGradeScalesDto
import online.renlenex.app.data.remote.dto.ClassStudentSubjectsDto
import online.renlenex.app.data.remote.dto.ClassSubjectDto
import online.renlenex.app.data.remote.dto.ComponentTypeDto
import online.renlenex.app.data.remote.dto.CreateExamRequestDto
import online.renlenex.app.data.remote.dto.CreateSubjectRequestDto
import online.renlenex.app.data.remote.dto.ExamCandidatesDto
import online.renlenex.app.data.remote.dto.ExamDto
import online.renlenex.app.data.remote.dto.ExamReviewDto
import online.renlenex.app.data.remote.dto.ExamSettingDto
import online.renlenex.app.data.remote.dto.ExamSubjectsDto
import online.renlenex.app.data.remote.dto.FinalResultSetupDto
import online.renlenex.app.data.remote.dto.FinalizePreviewDto
import online.renlenex.app.data.remote.dto.FinalizeResultRequestDto
import online.renlenex.app.data.remote.dto.FinalizedResultDto
import online.renlenex.app.data.remote.dto.GradeScaleDto
import online.renlenex.app.data.remote.dto.MarkSheetDto
import online.renlenex.app.data.remote.dto.MarksRosterDto
import online.renlenex.app.data.remote.dto.ReportCardDto
import online.renlenex.app.data.remote.dto.ResolvedSchemeDto
import online.renlenex.app.data.remote.dto.ResultRunDto
import online.renlenex.app.data.remote.dto.SaveAssessmentSchemeRequestDto
import online.renlenex.app.data.remote.dto.SaveExamSettingRequestDto
import online.renlenex.app.data.remote.dto.SaveFinalResultRequestDto
import online.renlenex.app.data.remote.dto.SaveGradeScaleRequestDto
import online.renlenex.app.data.remote.dto.SaveMarksRequestDto
import online.renlenex.app.data.remote.dto.SaveMarksResponseDto
import online.renlenex.app.data.remote.dto.SaveRemarkRequestDto
import online.renlenex.app.data.remote.dto.SeedCandidatesRequestDto
import online.renlenex.app.data.remote.dto.SendBackRequestDto
import online.renlenex.app.data.remote.dto.SetClassGradeScalesRequestDto
import online.renlenex.app.data.remote.dto.SetClassSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetExamComponentsRequestDto
import online.renlenex.app.data.remote.dto.SetExamSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetStudentSubjectsRequestDto
import online.renlenex.app.data.remote.dto.SetSubjectClassesRequestDto
import online.renlenex.app.data.remote.dto.StudentResultsDto
import online.renlenex.app.data.remote.dto.StudentSubjectsDto
import online.renlenex.app.data.remote.dto.SubjectClassDto
import online.renlenex.app.data.remote.dto.SubjectDto
import online.renlenex.app.data.remote.dto.UpdateExamRequestDto
import online.renlenex.app.data.remote.dto.UpdateSubjectRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class ExamsApi(private val client: HttpClient) {

    /** GET subjects */
    suspend fun subjects(campusId: Long?, activeOnly: Boolean = false): List<SubjectDto> {
        val response = client.get("subjects") {
            // A null campusId omits the parameter instead of sending an empty value.
            campusId?.let { parameter("campusId", it) }
            // activeOnly is sent only when true; false leaves it out of the query.
            if (activeOnly) parameter("activeOnly", true)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only 2xx responses reach this decode.
        return response.body()
    }

    /**
     * Returns the created subject, or throws ApiException on any non-2xx status.
     */
    suspend fun createSubject(request: CreateSubjectRequestDto): SubjectDto {
        val response = client.post("subjects") { setBody(request) }
        // Check the status before decoding, since a non-2xx body is read as an error envelope, not
        // a SubjectDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.call.body<SubjectDto>()
    }

    // Failed responses are mapped to ApiException; an unreadable error body yields a null envelope.
    suspend fun updateSubject(id: Long, request: UpdateSubjectRequestDto): SubjectDto {
        val response = client.patch("subjects/$id") { setBody(request) }
        // The status is checked before decoding, so an error body is never parsed as SubjectDto
        // and surfaces only as ApiException.
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return response.body()
    }

    suspend fun deleteSubject(id: Long) {
        val response = client.delete("subjects/$id")
        if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        // The body is read as Unit, so any content a successful delete returns is discarded and
        // the call returns nothing.
        response.body<Unit>()
    }

    /**
     * Each call returns the decoded list or throws; a failed status never yields an empty list.
     */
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

    /**
     * Any non-2xx response becomes an ApiException, so callers never get an error body back as data.
     */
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

    /** Replaces the grade scales of a class; throws [ApiException] on a non-success status. */
    suspend fun setClassGradeScales(
        classId: Long,
        request: SetClassGradeScalesRequestDto,
    ): ClassGradeScalesDto {
        val response = client.put("classes/$classId/grade-scales") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that cannot be decoded is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status is always passed, so the error can still be mapped when the
            // envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status; a body that fails to decode here propagates uncaught
        // instead of becoming an ApiException.
        return response.body()
    }

    /**
     * Exams feature API, including the grading system's grade scales.
     */
    /**
     * Posts a new grade scale and returns the server's copy. Any non-2xx status throws
     * ApiException instead of returning.
     */
    suspend fun createGradeScale(request: SaveGradeScaleRequestDto): GradeScaleDto {
        val response = client.post("grade-scales") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on 2xx statuses, so the body is read as a GradeScaleDto.
        return response.body()
    }

    /**
     * Non-2xx statuses surface as ApiException rather than as a returned response.
     */
    /* ---- Grade scales ---- */

    suspend fun updateGradeScale(id: Long, request: SaveGradeScaleRequestDto): GradeScaleDto {
        val response = client.put("grade-scales/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an error mapped from the status code
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // envelope may be null here.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only 2xx responses reach this line, so a body that fails to decode as GradeScaleDto
        // throws instead of returning a value.
        return response.body()
    }

    /**
     * Lists exams, optionally filtered by campus and academic year.
     */
    suspend fun exams(campusId: Long?, academicYear: String?): List<ExamDto> {
        val response = client.get("exams") {
            // A null filter adds no query parameter at all, so the server applies no filter for it
            // instead of receiving an empty value.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps from the status alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so an error payload is never parsed as a list of exams.
        return response.body()
    }

    suspend fun exam(examId: Long): ExamDto {
        val response = client.get("exams/$examId")
        if (!response.status.isSuccess()) {
            // As in the list call, a missing or malformed error body leaves only the status code
            // for mapping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    // Posts the request and returns the parsed exam, or throws an ApiException built from the error body.
    suspend fun createExam(request: CreateExamRequestDto): ExamDto {
        val response = client.post("exams") {
            setBody(request)
        }
        // Only 2xx statuses count as success; any other code, including a redirect the client did
        // not follow, takes the error path.
        if (response.status.isSuccess()) {
            // A success body that fails to parse throws the deserialization error directly, not an
            // ApiException.
            return response.body<ExamDto>()
        } else {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    // Suspending calls that update and delete a single exam over HTTP, and
    // turn a failed response into an ApiException.
    /** PATCH exams/{examId} */
    suspend fun updateExam(examId: Long, request: UpdateExamRequestDto): ExamDto {
        val r = client.patch("exams/$examId") { setBody(request) }
        // Only 2xx statuses count as success; 3xx and above go through mapHttpError.
        if (!r.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, without an envelope.
            val env = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // A 2xx reply whose body does not parse as ExamDto throws the deserialization error from
        // body(), not an ApiException.
        return r.body()
    }

    /** DELETE exams/{examId} */
    suspend fun deleteExam(examId: Long) {
        val r = client.delete("exams/$examId")
        if (!r.status.isSuccess()) {
            val env = try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // Reading as Unit consumes the reply without parsing any content.
        r.body<Unit>()
    }

    /**
     * Both calls either return the parsed ExamDto or throw ApiException for any non-2xx status.
     */
    suspend fun publish(examId: Long): ExamDto {
        val response = client.post("exams/$examId/publish")
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one is passed on as null.
            val ev = @Suppress("TooGenericExceptionCaught") try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Thrown even when the envelope is null, so the status code alone must be enough to
            // build the error.
            throw ApiException(mapHttpError(response.status.value, ev))
        }
        // Only reached on 2xx; a parse failure here is not caught and propagates as is.
        return response.call.body<ExamDto>()
    }

    suspend fun unpublish(examId: Long): ExamDto {
        val response = client.post("exams/$examId/unpublish")
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one is passed on as null.
            val ev = @Suppress("TooGenericExceptionCaught") try {
                response.call.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, ev))
        }
        return response.call.body<ExamDto>()
    }

    /**
     * Requests the result-run preview for a class, optionally narrowed to an exam and an
     * academic year. A non-success status is turned into an [ApiException]; the error
     * envelope is passed along when it can be read, otherwise null.
     */
    suspend fun finalizePreview(
        classId: Long,
        examId: Long?,
        academicYear: String?,
    ): FinalizePreviewDto {
        val response =
            client.get {
                url("result-runs/preview")
                parameter("classId", classId)
                // A null filter adds no query parameter at all, so the server sees it as absent
                // rather than as an empty value.
                examId?.let { parameter("examId", it) }
                academicYear?.let { parameter("academicYear", it) }
            }
        if (!response.status.isSuccess()) {
            val envelope =
                try {
                    response.body<ApiErrorEnvelope>()
                } catch (e: Exception) {
                    null
                }
            throw ApiException(
                mapHttpError(
                    response.status.value,
                    envelope,
                ),
            )
        }
        // Reached only on success; a decoding failure here propagates to the caller.
        return response.body()
    }

    suspend fun candidates(examId: Long, classId: Long?): ExamCandidatesDto {
        val response = client.get("exams/$examId/candidates") {
            // A null classId sends no classId parameter at all, rather than an empty one.
            classId?.let { parameter("classId", it) }
        }
        // Any non-2xx status throws here, so the body is decoded as ExamCandidatesDto only on
        // success.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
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
     * Thin client over the backend `/exams` API.
     */
    /**
     * `POST /exams/{examId}/candidates/seed` — seeds the exam's candidates from [request].
     * Any non-2xx → [ApiException].
     */
    suspend fun seedCandidates(examId: Long, request: SeedCandidatesRequestDto): ExamCandidatesDto {
        val response: HttpResponse = client.post("exams/$examId/candidates/seed") { setBody(request) }
        // isSuccess covers 200–299 only, so any other status, including a redirect the client did
        // not follow, ends in ApiException.
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so mapHttpError always
            // gets the status.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is read as ExamCandidatesDto only after the 2xx check.
        return response.body()
    }

    /**
     * Both calls fail the same way: a non-2xx status becomes an ApiException built from the status
     * code and the parsed error envelope, or null when that can't be read.
     */
    suspend fun addCandidate(examId: Long, request: AddCandidateRequestDto): ExamCandidatesDto {
        val response: HttpResponse = client.post("exams/$examId/candidates") { setBody(request) }
        // Only 2xx statuses pass, so a failed add throws rather than returning a body.
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun removeCandidate(examId: Long, candidateId: Long) {
        val response: HttpResponse = client.delete("exams/$examId/candidates/$candidateId")
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A 2xx reply returns nothing to the caller.
        response.body<Unit>()
    }

    /**
     * Subjects for exam × class (GET exams/{examId}/classes/{classId}/subjects).
     * A failed response becomes an [ApiException]; its error envelope is used when it can be read.
     */
    suspend fun papers(examId: Long, classId: Long): ExamSubjectsDto {
        val r: HttpResponse = client.get("exams/$examId/classes/$classId/subjects")
        if (!r.status.isSuccess()) {
            // An error body that cannot be parsed becomes null, so the status code alone still
            // yields an ApiException instead of a deserialization error.
            val env = try {
                r.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(r.status.value, env))
        }
        // Reached only for 2xx statuses.
        return r.body()
    }

    // Puts the subjects of an exam for a class and returns them, or throws an ApiException on failure.
    suspend fun setPapers(
        examId: Long,
        classId: Long,
        request: SetExamSubjectsRequestDto,
    ): ExamSubjectsDto {
        val response = client.put("exams/$examId/classes/$classId/subjects") { setBody(request) }
        // Any 2xx status is decoded as ExamSubjectsDto.
        if (response.status.isSuccess()) return response.body()
        // An error body that is missing or not an envelope becomes null, so the ApiException still
        // carries the status code.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    // Sends the components for an exam's subject in a class, then reads the
    // success body or maps the error response.
    public suspend fun setComponents(
        examId: Long,
        classId: Long,
        subjectId: Long,
        request: SetExamComponentsRequestDto,
    ): ExamSubjectsDto {
        val response = client.put("exams/$examId/classes/$classId/subjects/$subjectId/components") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code goes along with the envelope, so the error can still be mapped when
            // the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; the body is decoded as ExamSubjectsDto, taken from the
        // return type.
        return response.body()
    }

    /**
     * Posts the request to the exam's apply endpoint and throws ApiException on any non-2xx
     * status.
     */
    suspend fun applyTemplate(examId: Long, request: ApplyTemplateRequestDto): ApplyTemplateResponseDto {
        val response = client.post("exams/$examId/components/apply") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that can't be parsed is treated as missing.
            val env: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapHttpError still has something to go on when
            // env is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

    /**
     * On a failed status the body is read as an error envelope and the call throws, so the list is
     * never parsed.
     */
    /**
     * Fetches the component types, optionally filtered by campus. A non-success response is
     * turned into an [ApiException]; its error envelope is read if possible, else left null.
     */
    suspend fun componentTypes(campusId: Long?): List<ComponentTypeDto> =
        client.get("component-types") {
            // A null campusId adds no campusId parameter at all, so the request asks for the
            // unfiltered list.
            campusId?.let { parameter("campusId", it) }
        }.also { response -> if (!response.status.isSuccess()) throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null })) }.body()

    // Fetches assessment schemes, optionally filtered by campus, academic year and active state.
    suspend fun assessmentSchemes(campusId: Long?, academicYear: String?, activeOnly: Boolean = false): List<AssessmentSchemeDto> {
        val response = client.get("assessment-schemes") {
            // Null filters add no query parameter at all.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
            // When false, activeOnly is left out of the query rather than sent as false.
            if (activeOnly) parameter("activeOnly", true)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the mapping to the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Any non-2xx status throws, even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The scheme list is decoded only after a success status.
        return response.body()
    }

    // ── Assessment schemes ────────────

    suspend fun resolveScheme(
        campusId: Long?,
        classId: Long?,
        subjectId: Long?,
        academicYear: String?,
    ): ResolvedSchemeDto {
        val resp: HttpResponse = client.get("assessment-schemes/resolve") {
            // Null filters are left out of the query entirely rather than sent empty, so the
            // server only sees the criteria the caller actually supplied.
            campusId?.let { parameter("campusId", it) }
            classId?.let { parameter("classId", it) }
            subjectId?.let { parameter("subjectId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!resp.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val env = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(resp.status.value, env))
        }
        // Only reached on a 2xx status, so the body is parsed as ResolvedSchemeDto only for
        // successful responses.
        return resp.body()
    }

    /**
     * Returns the created scheme on any 2xx status. Any other status throws ApiException built
     * from the status code and, when it parses, the error envelope.
     */
    suspend fun createAssessmentScheme(request: SaveAssessmentSchemeRequestDto): AssessmentSchemeDto {
        val response = client.post("assessment-schemes") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to decode throws from body() directly, not as ApiException.
        return response.body()
    }

    /**
     * Calls the assessment-scheme endpoints. Any non-2xx status becomes an ApiException rather than a
     * returned value.
     */
    suspend fun updateAssessmentScheme(
        id: Long,
        request: SaveAssessmentSchemeRequestDto,
    ): AssessmentSchemeDto {
        val response = client.put("assessment-schemes/$id") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The status code is always passed, so the error can still be mapped when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Only reached on a 2xx status. The success body is decoded as the updated scheme.
        return response.body()
    }

    suspend fun deleteAssessmentScheme(id: Long) {
        val response = client.delete("assessment-schemes/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reading the body as Unit discards the content of a successful delete.
        response.body<Unit>()
    }

    public suspend fun resultRuns(
        campusId: Long? = null,
        examId: Long? = null,
        classId: Long? = null,
        academicYear: String? = null,
    ): List<ResultRunDto> {
        val response: HttpResponse = client.get("result-runs") {
            // A null filter adds no query parameter at all, so the request carries only the
            // filters the caller set.
            campusId?.let { parameter("campusId", it) }
            examId?.let { parameter("examId", it) }
            classId?.let { parameter("classId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for a 2xx status, so an error body is never parsed as a result-run list.
        return response.body()
    }

    /**
     * Both calls return a DTO only for 2xx statuses; any other status throws ApiException built from
     * the status code and the parsed envelope, or null when none parses.
     */
    /** [get] result-runs/{id} — an already-finalized run. */
    suspend fun resultRun(id: Long): FinalizedResultDto {
        val response = client.get("result-runs/$id")
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding runs only after the status check, so an error body is never parsed as a
        // FinalizedResultDto; a malformed success body still throws here.
        return response.body<FinalizedResultDto>()
    }

    /**
     * [post] result-runs — finalizes a result.
     * Returns the finalized result.
     */
    suspend fun finalizeResult(request: FinalizeResultRequestDto): FinalizedResultDto {
        val response = client.post("result-runs") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<FinalizedResultDto>()
    }

    /**
     * Subjects the students of a class take, via `GET /classes/{classId}/student-subjects`.
     * Pass [academicYear] to scope to one academic year, or null to omit the filter.
     * A non-success response is turned into an [ApiException], using the error envelope
     * from the body when it can be read.
     */
    suspend fun studentSubjects(classId: Long, academicYear: String?): ClassStudentSubjectsDto {
        val response: HttpResponse = client.get("classes/$classId/student-subjects") {
            // When null, the parameter is left out entirely rather than sent empty.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        if (!response.status.isSuccess()) {
            // If the error body is missing or not an envelope, reading it must not hide the HTTP
            // failure, so any read error becomes null and the status code alone drives the
            // mapping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (_: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body<ClassStudentSubjectsDto>()
    }

    /**
     * Paths have no host or leading slash, so they resolve against the client's configured base URL.
     */
    suspend fun setStudentSubjects(studentId: Long, request: SetStudentSubjectsRequestDto): StudentSubjectsDto {
        val response = client.put("students/$studentId/subjects") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status ends here. The envelope may be null, so mapHttpError gets only
            // the status code to work from.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to deserialize throws Ktor's exception here, not ApiException.
        return response.body()
    }

    suspend fun boardPresets(): List<BoardPresetDto> {
        val response = client.get("board-presets")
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

    /**
     * Posts the request to `board-presets/{code}/apply` and returns the parsed response.
     * A non-success status throws an [ApiException] built from the error envelope, if it
     * could be read.
     */
    suspend fun applyBoardPreset(
        code: String,
        request: ApplyBoardPresetRequestDto,
    ): ApplyBoardPresetResponseDto {
        val response: HttpResponse = client.post("board-presets/$code/apply") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An empty or non-JSON error body makes this read throw; that is swallowed so the
            // caller still gets an ApiException built from the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on 2xx, so the success DTO is never parsed from an error body.
        return response.body()
    }

    /** GET /exams/{examId}/classes/{classId}/marks — the marks roster. */
    suspend fun marks(examId: Long, classId: Long): MarksRosterDto {
        val response = client.get("exams/$examId/classes/$classId/marks")
        // Check the status before reading the body, so an error payload is never decoded as a
        // MarksRosterDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status, so callers get a roster or an ApiException, never null.
        return response.body()
    }

    // Posts the marks for an exam and class; a failed response becomes an ApiException,
    // built from the error envelope when the body can be read as one.
    suspend fun saveMarks(
        examId: Long,
        classId: Long,
        request: SaveMarksRequestDto,
    ): SaveMarksResponseDto {
        val response: HttpResponse = client.post("exams/$examId/classes/$classId/marks") { setBody(request) }
        // Only 2xx responses are read as SaveMarksResponseDto; any other status goes on to the
        // error path.
        if (response.status.isSuccess()) return response.body()
        // An unreadable or empty error body gives a null envelope, so mapHttpError works from the
        // status code alone and no parse exception escapes.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /** GET students/{studentId}/exams/{examId}/marksheet; a failed status is mapped to an [ApiException]. */
    suspend fun markSheet(studentId: Long, examId: Long): MarkSheetDto {
        val r = client.get("students/$studentId/exams/$examId/marksheet")
        if (!r.status.isSuccess())
            // The error body is optional; if it cannot be parsed as an ApiErrorEnvelope, null is
            // passed so the status code alone decides the error.
            throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        // A body that fails to deserialize here propagates as is, not as an ApiException.
        return r.body()
    }

    /** GET students/{studentId}/results; a failed status is mapped to an [ApiException]. */
    suspend fun results(studentId: Long): StudentResultsDto {
        val r = client.get("students/$studentId/results")
        if (!r.status.isSuccess())
            // Same fallback: an unreadable error body becomes null.
            throw ApiException(mapHttpError(r.status.value, try { r.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        return r.body()
    }

    // Report card calls: fetch a student's report card as a DTO or as printable HTML.
    // ─── Report Card ──────────────────────────────────────────────────────────

    /**
     * Fetches the structured report card DTO for a student.
     * Throws [ApiException] on HTTP errors.
     */
    suspend fun reportCard(studentId: Long, academicYear: String?): ReportCardDto {
        val response = client.get("students/$studentId/report-card") {
            // A null year adds no academicYear parameter at all, while an empty string is still
            // sent as a value.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps to a null envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code reaches mapHttpError even when the envelope is null, so every
            // non-2xx status throws.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Parsed only after the status check, so an error body is never read as a report card.
        return response.body<ReportCardDto>()
    }

    /**
     * Fetches the rendered HTML report card for a student.
     */
    suspend fun reportCardHtml(studentId: Long, academicYear: String?): String {
        val response = client.get("students/$studentId/report-card/print") {
            // Same year rule as reportCard: null omits the parameter.
            if (academicYear != null) parameter("academicYear", academicYear)
        }
        return response.htmlOrThrow()
    }

    /**
     * Fetches a class's report cards as pre-rendered **HTML**.
     * Returns the raw HTML string.
     */
    suspend fun classReportCardsHtml(classId: Long, academicYear: String?): String =
        client.get {
            url("classes/$classId/report-cards/print")
            // A null academicYear leaves the query parameter out instead of sending an empty
            // value.
            academicYear?.let { parameter("academicYear", it) }
        }.htmlOrThrow()

    /** Saves the remark on a student's report card. */
    suspend fun saveRemark(studentId: Long, academicYear: String?, request: SaveRemarkRequestDto): ReportCardDto {
        val response: HttpResponse = client.put {
            url("students/$studentId/report-card/remark")
            academicYear?.let { parameter("academicYear", it) }
            setBody(request)
        }
        // Status is checked before decoding, since an error body would not parse as a
        // ReportCardDto.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed leaves the envelope null.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so mapHttpError always has
            // the code to map.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status.
        return response.body()
    }

    // Fetches exam settings, optionally filtered by campus; HTTP failures become an ApiException.
    suspend fun examSettings(campusId: Long?): ExamSettingDto {
        val res = client.get("exam-settings") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!res.status.isSuccess()) {
            // An error body that cannot be read yields a null envelope.
            throw ApiException(mapHttpError(res.status.value,
                try { res.body<ApiErrorEnvelope>() } catch (_: Exception) { null }))
        }
        // Decoding happens only after the success check, so error payloads are never parsed as
        // ExamSettingDto.
        return res.body()
    }

    suspend fun saveExamSettings(campusId: Long?, request: SaveExamSettingRequestDto): ExamSettingDto {
        // Kept as a raw HttpResponse so the status is checked before the body is read as
        // ExamSettingDto.
        val response: HttpResponse = client.put("exam-settings") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // The status code and the envelope, or null, together decide the thrown error.
            throw ApiException(mapHttpError(response.status.value, env))
        }
        return response.body()
    }

    /** Fetches the server-rendered marks-sheet HTML. */
    suspend fun markSheetHtml(studentId: Long, examId: Long): String =
        client.get("students/$studentId/exams/$examId/marksheet/print").htmlOrThrow()

    /**
     * GET /exams/{examId}/classes/{classId}/marksheets/print, returned as the
     * raw response text.
     */
    suspend fun classMarkSheetsHtml(examId: Long, classId: Long): String {
        return client.get("exams/$examId/classes/$classId/marksheets/print").htmlOrThrow()
    }

    /**
     * GET /subjects/{id}/classes. A non-success status is turned into an
     * [ApiException], using the error envelope when one can be read.
     */
    suspend fun subjectClasses(subjectId: Long): List<SubjectClassDto> {
        val response = client.get("subjects/$subjectId/classes")
        // Only success bodies are read as the list; every other status throws.
        return if (response.status.isSuccess()) {
            response.body<List<SubjectClassDto>>()
        } else {
            // If the error body can't be read as an envelope, err is null, so mapHttpError still
            // gets the status code and a parsing failure never replaces the ApiException.
            val err = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, err))
        }
    }

    /**
     * Every call throws ApiException on any non-2xx status and decodes the typed body only on success.
     */
    suspend fun setSubjectClasses(subjectId: Long, request: SetSubjectClassesRequestDto): List<SubjectClassDto> {
        val response = client.put("subjects/$subjectId/classes") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an ApiException, just without an envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A success body that fails to decode throws from body() directly, not as an ApiException.
        return response.body()
    }

    // ── Exam review ─────────────────────────────────────────────────────────
    suspend fun review(examId: Long): ExamReviewDto {
        val response = client.get("exams/$examId/review")
        if (!response.status.isSuccess()) {
            // Envelope parsing failures fall back to null here too, so errors always surface as
            // ApiException.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * POST /exams/{examId}/classes/{classId}/subjects/{subjectId}/submit.
     * Returns the review view from the response body; a non-success status is thrown as an
     * [ApiException] built from the error envelope, if one could be read.
     */
    suspend fun submitPaper(examId: Long, classId: Long, subjectId: Long): ExamReviewDto {
        val response: HttpResponse =
            client.post("exams/$examId/classes/$classId/subjects/$subjectId/submit")
        return if (response.status.isSuccess()) {
            // A malformed success body is not caught here; its exception reaches the caller.
            response.body<ExamReviewDto>()
        } else {
            // Reading the error body is best-effort. An empty or non-envelope body gives null, so
            // the status code alone shapes the ApiException and a parse failure never replaces it.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
    }

    /**
     * Sends a subject of a class back (POST exams/{id}/classes/{cid}/subjects/{sid}/send-back).
     */
    suspend fun sendBack(
        examId: Long,
        classId: Long,
        subjectId: Long,
        request: SendBackRequestDto,
    ): ExamReviewDto =
        client.post("exams/$examId/classes/$classId/subjects/$subjectId/send-back") {
            setBody(request)
        }.parseReview()

    /**
     * Publishes a class (POST exams/{id}/classes/{cid}/publish).
     */
    suspend fun publishClass(examId: Long, classId: Long): ExamReviewDto =
        client.post("exams/$examId/classes/$classId/publish").parseReview()

    // Decodes the review, or throws an ApiException built from the status and the error body, if readable.
    private suspend fun HttpResponse.parseReview(): ExamReviewDto {
        if (!status.isSuccess()) {
            // An unreadable or empty error body yields null instead of throwing, so the status
            // code still reaches mapHttpError and the caller always gets an ApiException.
            val err = try { body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(status.value, err))
        }
        // Only 2xx responses reach this point; if a success body fails to decode, that error
        // propagates as is and is not wrapped in ApiException.
        return body()
    }

    /** Undoes publishing of one class of an exam. */
    suspend fun unpublishClass(examId: Long, classId: Long): ExamReviewDto {
        val response = client.post("exams/$examId/classes/$classId/unpublish")
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // mapHttpError receives the raw status code even when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding errors here are not caught and reach the caller.
        return response.body()
    }

    /** Fetches the final result setup, optionally filtered by campus and academic year. */
    suspend fun finalResult(campusId: Long?, academicYear: String?): FinalResultSetupDto {
        val body = client.get("final-result") {
            // A null filter adds no query parameter at all, so the server sees it as absent rather
            // than empty.
            campusId?.let { parameter("campusId", it) }
            academicYear?.let { parameter("academicYear", it) }
        }
        // The status is checked before decoding so that an error reply becomes an ApiException,
        // never a decode of the error body as the setup.
        if (!body.status.isSuccess()) {
            // An error body that cannot be read is passed on as null.
            val envelope = try {
                body.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(body.status.value, envelope))
        }
        return body.body()
    }

    // Saves a final result, optionally scoped to a campus, and reads back the setup returned
    // by the server, raising ApiException on failure.
    suspend fun saveFinalResult(
        campusId: Long?,
        request: SaveFinalResultRequestDto,
    ): FinalResultSetupDto {
        val response: HttpResponse = client.put("final-result") {
            // A null campusId leaves the query parameter out entirely.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that fails to parse as ApiErrorEnvelope becomes null, so the status
            // code still reaches mapHttpError instead of a parse exception escaping.
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        // Reached only on a success status.
        return response.body()
    }
}
