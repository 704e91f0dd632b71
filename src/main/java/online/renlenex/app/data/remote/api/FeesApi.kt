package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.AddChargeRequestDto
import online.renlenex.app.data.remote.dto.AddChargeResponseDto
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesRequestDto
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesResponseDto
import online.renlenex.app.data.remote.dto.AssignServiceRequestDto
import online.renlenex.app.data.remote.dto.BalanceDto
import online.renlenex.app.data.remote.dto.CancelInvoiceRequestDto
import online.renlenex.app.data.remote.dto.CancelInvoiceResultDto
import online.renlenex.app.data.remote.dto.CancelRunRequestDto
import online.renlenex.app.data.remote.dto.CancelRunResponseDto
import online.renlenex.app.data.remote.dto.ChargeItemDto
import online.renlenex.app.data.remote.dto.CollectionSummaryResponseDto
import online.renlenex.app.data.remote.dto.CreateChargeItemDto
import online.renlenex.app.data.remote.dto.CreateConcessionRequestDto
import online.renlenex.app.data.remote.dto.CreateFeeStructureRequestDto
import online.renlenex.app.data.remote.dto.CreateServiceRequestDto
import online.renlenex.app.data.remote.dto.CreateServiceTierRequestDto
import online.renlenex.app.data.remote.dto.CreateStudentDiscountRequestDto
import online.renlenex.app.data.remote.dto.FamilyPaymentRequestDto
import online.renlenex.app.data.remote.dto.FamilyReceiptResponseDto
import online.renlenex.app.data.remote.dto.FeePlanResponseDto
import online.renlenex.app.data.remote.dto.FeeStructureResponseDto
import online.renlenex.app.data.remote.dto.GenerateAllInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GenerateInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GenerateInvoicesResponseDto
import online.renlenex.app.data.remote.dto.GuardianDuesResponseDto
import online.renlenex.app.data.remote.dto.InvoiceDetailDto
import online.renlenex.app.data.remote.dto.InvoiceSummaryDto
import online.renlenex.app.data.remote.dto.LateFeeRuleResponseDto
import online.renlenex.app.data.remote.dto.OptionalServiceResponseDto
import online.renlenex.app.data.remote.dto.PageDto
import online.renlenex.app.data.remote.dto.PublishInvoicesResponseDto
import online.renlenex.app.data.remote.dto.ReceiptResponseDto
import online.renlenex.app.data.remote.dto.RecordPaymentRequestDto
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesRequestDto
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesResponseDto
import online.renlenex.app.data.remote.dto.SaveFeePlanRequestDto
import online.renlenex.app.data.remote.dto.SaveFeePlanResponseDto
import online.renlenex.app.data.remote.dto.SaveLateFeeRuleRequestDto
import online.renlenex.app.data.remote.dto.ServiceTierResponseDto
import online.renlenex.app.data.remote.dto.StudentDiscountResponseDto
import online.renlenex.app.data.remote.dto.StudentServiceResponseDto
import online.renlenex.app.data.remote.dto.UpdateChargeItemDto
import online.renlenex.app.data.remote.ensureSuccess
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class FeesApi(private val client: HttpClient) {

    // ─── Fee structures ──────────────────────────────────────────────────

    /** List fee-structure rules, optionally filtered by class / year / campus. */
    suspend fun listStructures(
        classId: Long? = null,
        academicYear: String? = null,
        campusId: Long? = null,
        size: Int = 100,
    ): PageDto<FeeStructureResponseDto> {
        val response: HttpResponse = client.get("fees/structures") {
            // A null filter adds no query parameter at all.
            classId?.let { parameter("classId", it) }
            // A blank year is dropped like null, so the request never carries an empty
            // academicYear filter.
            if (!academicYear.isNullOrBlank()) parameter("academicYear", academicYear)
            campusId?.let { parameter("campusId", it) }
            // Size is always sent (default 100); no page parameter is set, so paging is left to
            // the server.
            parameter("size", size)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status; here a malformed body throws rather than being swallowed.
        return response.body()
    }

    /**
     * Callers must handle ApiException for non-success responses.
     */
    suspend fun createStructure(request: CreateFeeStructureRequestDto): FeeStructureResponseDto {
        val resp = client.post("fees/structures") { setBody(request) }
        // Any 2xx status decodes the body as the created structure. Any other status throws
        // ApiException built from the status code and the error envelope.
        return if (resp.status.isSuccess()) resp.body()
        // An unreadable error body maps with a null envelope
        else throw ApiException(mapHttpError(resp.status.value, try { resp.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
    }

    // Posts the request and decodes either the success body or the error envelope.
    suspend fun applyFeeToClasses(
        request: ApplyFeeToClassesRequestDto,
    ): ApplyFeeToClassesResponseDto {
        val response = client.post("fees/structures/apply-to-classes") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // An error body that isn't an envelope must not hide the HTTP status, so a failed
            // parse leaves the envelope null and mapHttpError still gets the status.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx statuses; every other status throws above.
        return response.body()
    }

    // ----------------------------------------------------------------- Fee structure

    suspend fun removeFeeFromClasses(
        request: RemoveFeeFromClassesRequestDto,
    ): RemoveFeeFromClassesResponseDto {
        val response = client.post("fees/structures/remove-from-classes") {
            setBody(request)
        }
        // Status is checked before decoding, so an error body is never parsed as the response DTO,
        // and any non-2xx status ends in ApiException.
        if (!response.status.isSuccess()) {
            // An unreadable error body falls back to mapping the status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx responses. A body that fails to decode here is not wrapped in
        // ApiException.
        return response.body()
    }

    suspend fun getPlan(academicYear: String, campusId: Long? = null): FeePlanResponseDto =
        client.get("fees/plan") {
            parameter("academicYear", academicYear)
            // A null campusId leaves the parameter out of the query instead of sending an empty
            // value.
            campusId?.let { parameter("campusId", it) }
        }.unwrap()

    /** `PUT fees/plan` — saves a fee plan. */
    suspend fun savePlan(request: SaveFeePlanRequestDto): SaveFeePlanResponseDto {
        val response = client.put("fees/plan") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so every non-2xx response
            // ends in an ApiException.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status; a body that fails to deserialize here is not wrapped in
        // ApiException.
        return response.body()
    }

    suspend fun generateInvoices(request: GenerateInvoicesRequestDto): GenerateInvoicesResponseDto {
        val response = client.post("fees/invoices/generate") {
            setBody(request)
        }
        // Any status outside 2xx ends here with an ApiException, so callers never get a response
        // DTO built from an error body.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read as an envelope is passed on as null.
            val body = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status code goes with the envelope, which is null when the body was
            // unreadable.
            throw ApiException(mapHttpError(response.status.value, body))
        }
        return response.body()
    }

    /**
     * Paths are relative, so the HttpClient must carry the API base URL.
     */
    /** POST fees/invoices/preview — previews the invoices that would be published for the request. */
    suspend fun previewInvoices(request: GenerateAllInvoicesRequestDto): PublishInvoicesResponseDto {
        val resp = client.post("fees/invoices/preview") {
            setBody(request)
            // Uses the bulk timeout rather than the client default for this request.
            bulkTimeout()
        }
        // Non-2xx responses always throw ApiException and never reach the success-body decode
        // below.
        if (!resp.status.isSuccess()) {
            // An unreadable error body is treated as a missing envelope.
            val envelope = try {
                resp.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The envelope may be null here, so the mapping relies on the status code alone.
            throw ApiException(mapHttpError(resp.status.value, envelope))
        }
        return resp.body<PublishInvoicesResponseDto>()
    }

    /**
     * POST `fees/invoices/generate-all`, sent with [bulkTimeout].
     */
    suspend fun generateAllInvoices(request: GenerateAllInvoicesRequestDto): PublishInvoicesResponseDto {
        val response = client.post("fees/invoices/generate-all") {
            setBody(request)
            bulkTimeout()
        }
        // Only statuses outside 200–299 take the error path; every 2xx is parsed as the publish
        // result.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed leaves the envelope null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapping still has input when the envelope is
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Parse failures here are not caught and reach the caller.
        return response.body<PublishInvoicesResponseDto>()
    }

    /**
     * Fetches the active late-fee rule.
     *
     * On a non-success status the error envelope is read (if it can be) and an
     * [ApiException] built from the mapped HTTP error is thrown.
     *
     * @param campusId optional campus filter; omitted from the query param when null.
     */
    suspend fun getLateFeeRule(campusId: Long? = null): LateFeeRuleResponseDto {
        val response: HttpResponse = client.get("fees/late-fee-rule") {
            // When campusId is null the key is left out entirely; the query never carries an empty
            // "campusId=".
            if (campusId != null) parameter("campusId", campusId)
        }
        // The status is checked before reading the body, so an error body is never decoded as
        // LateFeeRuleResponseDto.
        if (!response.status.isSuccess()) {
            // A non-JSON or differently shaped error body must not hide the status code, so a
            // failed parse leaves the envelope null and mapHttpError still gets the status.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a 2xx status.
        return response.body()
    }

    // Late-fee rules
    suspend fun saveLateFeeRule(request: SaveLateFeeRuleRequestDto): LateFeeRuleResponseDto {
        val response = client.put("fees/late-fee-rule") { setBody(request) }
        // Checked before decoding, so an error payload is never parsed as a
        // LateFeeRuleResponseDto.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a success status; a decoding failure here propagates as-is rather than
        // as an ApiException.
        return response.body()
    }

    /**
     * Cancels the invoice. A non-2xx response is never treated as success: it is turned into an
     * [ApiException] built from the status code and the parsed error envelope, if it could be read.
     */
    suspend fun cancelInvoice(invoiceId: Long, reason: String?): CancelInvoiceResultDto {
        val response = client.post("fees/invoices/$invoiceId/cancel") {
            setBody(CancelInvoiceRequestDto(reason = reason))
        }
        if (!response.status.isSuccess()) {
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Reached only for 2xx statuses, so an error body is never decoded as a result.
        return response.body<CancelInvoiceResultDto>()
    }

    /**
     * Posts the cancel-run request to the preview endpoint; any non-2xx status is thrown as
     * ApiException instead of returned.
     */
    suspend fun cancelRunPreview(request: CancelRunRequestDto): CancelRunResponseDto {
        val response = client.post("fees/invoices/cancel-run/preview") {
            setBody(request)
            bulkTimeout()
        }
        if (!response.status.isSuccess()) {
            // The error body may not be a valid envelope; fall back to null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is always passed, so mapping still happens when the envelope is
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only success responses reach this parse.
        return response.body()
    }

    /**
     * `POST fees/invoices/cancel-run` — cancels the invoice run described by [request].
     *
     * On a non-success status the error envelope is read when it can be decoded
     * and an [ApiException] carrying the mapped error is thrown.
     */
    suspend fun cancelRun(
        request: CancelRunRequestDto,
    ): CancelRunResponseDto {
        // The path is relative, so it relies on a base URL configured on the injected client.
        val response = client.post("fees/invoices/cancel-run") {
            setBody(request)
            bulkTimeout()
        }
        // The status is checked before the body is read, so an error response never reaches the
        // success decoding below and surfaces as an ApiException rather than a deserialization
        // failure.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Records a fee payment. The [idempotencyKey] is sent as the `Idempotency-Key` header.
     * A non-success status is turned into an [ApiException], using the error envelope
     * from the reply when it can be read.
     */
    /** `POST fees/payments` → [ReceiptResponseDto]. */
    suspend fun recordPayment(
        request: RecordPaymentRequestDto,
        idempotencyKey: String,
    ): ReceiptResponseDto {
        val response = client.post("fees/payments") {
            header("Idempotency-Key", idempotencyKey)
            setBody(request)
        }
        if (response.status.isSuccess()) {
            // Only 2xx statuses reach this read; a malformed success body throws uncaught.
            return response.body<ReceiptResponseDto>()
        } else {
            // If the error body is empty or not an envelope, parsing fails and null is passed on,
            // so the status code alone still becomes an ApiException instead of a parse error
            // escaping.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    /** Fetch the receipt for a payment. */
    suspend fun getReceipt(paymentId: Long): ReceiptResponseDto {
        val response = client.get { url("fees/receipts/$paymentId") }
        if (!response.status.isSuccess()) {
            // A missing or unparseable error body must not hide the HTTP failure, so it becomes
            // null and mapHttpError still gets the status code.
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding as the success DTO happens only after a 2xx status.
        return response.call.body()
    }

    /**
     * Fetch a guardian's outstanding dues. [amount] is sent as a query
     * parameter only when given.
     */
    suspend fun guardianDues(guardianId: Long, amount: String? = null): GuardianDuesResponseDto {
        val response = client.get {
            url("fees/guardians/$guardianId/dues")
            // A null amount leaves the parameter out entirely, rather than sending it empty.
            amount?.let { parameter("amount", it) }
        }
        if (!response.status.isSuccess()) {
            val envelope = try { response.call.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.call.body()
    }

    /**
     * Fees module; payments post via [recordFamilyPayment].
     */
    /** Record a family payment against the fee ledger. */
    suspend fun recordFamilyPayment(request: FamilyPaymentRequestDto, idempotencyKey: String): FamilyReceiptResponseDto {
        val response = client.post("fees/payments/family") {
            // Callers should pass the same key when retrying one payment, so the server can tell a
            // retry from a new payment.
            header("Idempotency-Key", idempotencyKey)
            setBody(request)
        }
        // Checked before decoding, because an error body would not parse as a receipt.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps to an error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status.
        return response.body()
    }

    /**
     * Throws ApiException for any non-2xx status; only a successful response is decoded as the
     * summary.
     */
    suspend fun collectionSummary(campusId: Long? = null): CollectionSummaryResponseDto {
        val response = client.get("fees/collection-summary") {
            // A null campusId omits the parameter entirely rather than sending an empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without an envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The raw status code is passed so the error still maps when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Returns the rendered receipt HTML for [paymentId] in the requested [format].
     */
    suspend fun receiptHtml(paymentId: Long, format: String): String {
        val response = client.get("fees/receipts/$paymentId/print") {
            parameter("format", format)
        }
        return response.htmlOrThrow()
    }

    /**
     * Family fees receipt HTML for a payment group, as rendered by the backend. `format` is sent
     * as a query parameter. A non-2xx status throws [ApiException].
     */

    suspend fun familyReceiptHtml(groupId: Long, format: String): String {
        val response =
            client.get("fees/payment-groups/$groupId/print") {
                parameter("format", format)
            }
        return response.htmlOrThrow()
    }

    /**
     * Paged invoice listing. Null `classId`/`studentId`/`campusId` and null or blank
     * `academicYear`/`periodLabel`/`status` drop the param. A non-success status throws
     * [ApiException], built from the error envelope when it can be read.
     */

    suspend fun invoices(
        classId: Long?,
        studentId: Long?,
        academicYear: String?,
        periodLabel: String?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): PageDto<InvoiceSummaryDto> {
        val response =
            client.get("fees/invoices") {
                classId?.let { parameter("classId", it) }
                studentId?.let { parameter("studentId", it) }
                // Blank text is dropped like null, so an empty filter sends no parameter at all.
                academicYear?.takeIf { it.isNotBlank() }?.let { parameter("academicYear", it) }
                periodLabel?.takeIf { it.isNotBlank() }?.let { parameter("periodLabel", it) }
                status?.takeIf { it.isNotBlank() }?.let { parameter("status", it) }
                // Paging is always sent, even when every filter is absent.
                parameter("page", page)
                parameter("size", size)
                campusId?.let { parameter("campusId", it) }
            }
        if (!response.status.isSuccess()) {
            val envelope =
                try {
                    response.body<ApiErrorEnvelope>()
                } catch (e: Exception) {
                    null
                }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status, so an error body is never parsed as a page.
        return response.body()
    }

    suspend fun invoice(invoiceId: Long): InvoiceDetailDto {
        val r = client.get("fees/invoices/$invoiceId")
        if (!r.status.isSuccess()) {
            // An unreadable error body still yields an error, just without envelope details.
            val envelope = try {
                r.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The numeric status code and the envelope, or null when it couldn't be read, are
            // mapped together into the exception's message.
            throw ApiException(mapHttpError(r.status.value, envelope))
        }
        // Only 2xx responses reach this point, so an error body is never parsed as invoice data.
        return r.body()
    }

    /** Fetches the server-rendered printable HTML of the invoice. */
    suspend fun invoiceHtml(invoiceId: Long): String {
        val r = client.get("fees/invoices/$invoiceId/print")
        return r.htmlOrThrow()
    }

    /** Fetches the server-rendered printable HTML of the student's dues. */
    suspend fun duesHtml(studentId: Long): String {
        val r = client.get("students/$studentId/dues/print")
        return r.htmlOrThrow()
    }

    /** Printable class dues HTML. */
    suspend fun classDuesHtml(classId: Long, campusId: Long?): String = client.get("fees/dues/print") {
        parameter("classId", classId)
        // A null campusId leaves the parameter out of the query entirely.
        campusId?.let { parameter("campusId", it) }
    }.htmlOrThrow()

    /** Printable class invoice list HTML for the selected period. */
    suspend fun classInvoicesHtml(classId: Long, periodLabel: String, academicYear: String?, campusId: Long?): String = client.get("fees/invoices/print") {
        parameter("classId", classId)
        parameter("periodLabel", periodLabel)
        // A null or blank academicYear sends no parameter at all, so an empty value never reaches
        // the server.
        academicYear?.takeIf { it.isNotBlank() }?.let { parameter("academicYear", it) }
        campusId?.let { parameter("campusId", it) }
    }.htmlOrThrow()

    /**
     * Every call throws ApiException for a non-2xx status; only 2xx responses are decoded into the
     * result type.
     */
    suspend fun createConcession(request: CreateConcessionRequestDto): BalanceDto {
        val response = client.post("fees/concessions") {
            setBody(request)
        }
        return if (response.status.isSuccess()) {
            // A decoding failure here is not caught and reaches the caller, unlike the error-body
            // read below.
            response.body<BalanceDto>()
        } else {
            // The error envelope is optional; an unreadable error body maps with a null envelope.
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
    }

    suspend fun discounts(studentId: Long): List<StudentDiscountResponseDto> {
        // studentId goes into the path as decimal text, so 42 gives "students/42/discounts".
        val response = client.get("students/$studentId/discounts")
        return if (response.status.isSuccess()) {
            response.body<List<StudentDiscountResponseDto>>()
        } else {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
    }

    /**
     * Raw Fees & Payments endpoints.
     */
    /**
     * `POST /students/{studentId}/discounts`. Returns the created discount; a
     * non-success status is thrown as an [ApiException].
     */
    suspend fun addDiscount(
        studentId: Long,
        request: CreateStudentDiscountRequestDto,
    ): StudentDiscountResponseDto {
        val response =
            client
                .post("students/$studentId/discounts") {
                    setBody(request)
                }
        // Error responses carry an error envelope rather than a discount, so the status is checked
        // before decoding the success type.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an error, just without the envelope.
            val envelope =
                try {
                    response.body<ApiErrorEnvelope>()
                } catch (e: Exception) {
                    null
                }
            // The numeric status code is always passed along, so the error still has a status to
            // map from when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only reached on a success status.
        return response.body<StudentDiscountResponseDto>()
    }

    /** `DELETE /students/{studentId}/discounts/{discountId}`. */
    suspend fun deleteDiscount(
        studentId: Long,
        discountId: Long,
    ) {
        client.delete("students/$studentId/discounts/$discountId").ensureSuccess()
    }

    /** GET optional-services: the optional services, filtered by campus when [campusId] is given. */
    suspend fun services(campusId: Long?): List<OptionalServiceResponseDto> {
        val response = client.get {
            url("optional-services")
            // When campusId is null the parameter is left out entirely, so the request carries no
            // campus filter.
            if (campusId != null) parameter("campusId", campusId)
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an error mapped from the status code.
            val error = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, error))
        }
        // Reached only on a success status, so an error body is never decoded as a service list.
        return response.body()
    }

    /**
     * Calls for optional services. createService returns the parsed body only on a 2xx status; any
     * other status throws ApiException built from the status code.
     */
    // ---- Optional services ----
    suspend fun createService(
        campusId: Long?,
        request: CreateServiceRequestDto,
    ): OptionalServiceResponseDto {
        val response = client.post("optional-services") {
            // A null campusId leaves the query parameter out entirely rather than sending an empty
            // or "null" value.
            campusId?.let { parameter("campusId", it) }
            setBody(request)
        }
        // An error body that cannot be read is passed on as a null envelope
        return if (response.status.isSuccess()) response.body()
        else throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
    }

    suspend fun deleteService(serviceId: Long) {
        client.delete("optional-services/$serviceId").ensureSuccess()
    }

    /** Adds a tier to a service and returns the created tier. */
    suspend fun addTier(serviceId: Long, request: CreateServiceTierRequestDto): ServiceTierResponseDto {
        val response = client.post("optional-services/$serviceId/tiers") { setBody(request) }
        // Only statuses 200..299 count as success; any other status ends in an ApiException rather
        // than a decoded tier.
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // mapHttpError gets the raw status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is decoded as the created tier only after a 2xx status.
        return response.body()
    }

    /** Deletes a tier of a service. */
    suspend fun deleteTier(serviceId: Long, tierId: Long) {
        client.delete("optional-services/$serviceId/tiers/$tierId").ensureSuccess()
    }

    /** Assign a fee service to a student. */
    suspend fun assignService(
        studentId: Long,
        request: AssignServiceRequestDto,
    ): StudentServiceResponseDto {
        val response = client.post("students/$studentId/services") { setBody(request) }
        // Status is checked before decoding, because reading an error reply as the success DTO
        // would fail with a parse error instead of the mapped ApiException.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // A malformed success body throws from body(), not as ApiException.
        return response.body()
    }

    /** All fee services assigned to a student. */
    suspend fun studentServices(
        studentId: Long,
    ): List<StudentServiceResponseDto> {
        val response = client.get("students/$studentId/services")
        // Same error handling as assignService: any non-2xx status always throws.
        if (!response.status.isSuccess()) {
            // An error body that cannot be parsed is passed on as null.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun unassignService(studentId: Long, assignmentId: Long) {
        client.delete("students/$studentId/services/$assignmentId").ensureSuccess()
    }

    suspend fun chargeItems(campusId: Long?, activeOnly: Boolean = false): List<ChargeItemDto> {
        val response = client.get("fees/charge-items") {
            // Filters are sent only when set, so a null campusId or a false activeOnly leaves that
            // query parameter out entirely.
            campusId?.let { parameter("campusId", it) }
            if (activeOnly) parameter("activeOnly", true)
        }
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Any non-2xx status throws, passing the status code and the envelope, which may be
            // null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The list is decoded only after a 2xx status.
        return response.body()
    }

    suspend fun createChargeItem(request: CreateChargeItemDto): ChargeItemDto {
        val response = client.post("fees/charge-items") { setBody(request) }
        // Any non-2xx status throws ApiException here, so the body is never decoded as
        // ChargeItemDto on failure.
        if (!response.status.isSuccess()) {
            // An unreadable error body is mapped as if there were no envelope.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // mapHttpError receives the numeric status code and an envelope that may be null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    suspend fun updateChargeItem(
        id: Long,
        request: UpdateChargeItemDto,
    ): ChargeItemDto {
        val response: HttpResponse = client.put("fees/charge-items/$id") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // A missing or unreadable error body is mapped as no envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // Every non-2xx status throws here, with a null envelope when the body could not be
            // read, so callers never get an error body read as a charge item.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for a 2xx status.
        return response.body<ChargeItemDto>()
    }

    suspend fun deleteChargeItem(id: Long) {
        client.delete("fees/charge-items/$id").ensureSuccess()
    }

    // addCharge posts a new charge for a student and turns failed responses into an ApiException.
    suspend fun addCharge(studentId: Long, request: AddChargeRequestDto): AddChargeResponseDto {
        val response = client.post("students/$studentId/charges") { setBody(request) }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only for 2xx statuses.
        return response.body()
    }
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
