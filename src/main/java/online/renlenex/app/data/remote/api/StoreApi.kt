package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateStoreItemRequestDto
import online.renlenex.app.data.remote.dto.CreateStorePurchaseRequestDto
import online.renlenex.app.data.remote.dto.SaveStoreKitRequestDto
import online.renlenex.app.data.remote.dto.SetPurchaseCostRequestDto
import online.renlenex.app.data.remote.dto.StoreCorrectionRequestDto
import online.renlenex.app.data.remote.dto.StoreExchangeRequestDto
import online.renlenex.app.data.remote.dto.StoreIssuePreviewDto
import online.renlenex.app.data.remote.dto.StoreIssuePreviewRequestDto
import online.renlenex.app.data.remote.dto.StoreIssueRequestDto
import online.renlenex.app.data.remote.dto.StoreIssueResponseDto
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.dto.StoreKitDto
import online.renlenex.app.data.remote.dto.StoreMovementDto
import online.renlenex.app.data.remote.dto.StorePurchaseDto
import online.renlenex.app.data.remote.dto.StorePurchaseLineViewDto
import online.renlenex.app.data.remote.dto.StoreReturnRequestDto
import online.renlenex.app.data.remote.dto.StoreReturnResponseDto
import online.renlenex.app.data.remote.dto.StoreSalesReportDto
import online.renlenex.app.data.remote.dto.StoreStockDto
import online.renlenex.app.data.remote.dto.UpdateStoreItemRequestDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Calls the store endpoints and maps failed HTTP responses to ApiException.
 */
class StoreApi(private val client: HttpClient) {

    /** List store items, optionally scoped to a campus and to active items only. */
    suspend fun items(campusId: Long?, activeOnly: Boolean): List<StoreItemDto> {
        val response = client.get {
            url("store/items")
            // A null campusId adds no parameter, so the list is not scoped to any campus.
            campusId?.let { parameter("campusId", it) }
            // When activeOnly is false the parameter is left out entirely rather than sent as
            // false.
            if (activeOnly) parameter("activeOnly", true)
        }
        // The status is checked before decoding, so a non-2xx body is never parsed as the success
        // type.
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val e = try {
                response.body<ApiErrorEnvelope>()
            } catch (ex: Exception) {
                null
            }
            // mapHttpError still gets the status code when the envelope is null.
            throw ApiException(mapHttpError(response.status.value, e))
        }
        return response.body()
    }

    /** Fetch a single store item. */
    suspend fun item(id: Long): StoreItemDto {
        val response = client.get {
            url("store/items/$id")
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is treated as no envelope.
            val e = try {
                response.body<ApiErrorEnvelope>()
            } catch (ex: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, e))
        }
        return response.body()
    }

    suspend fun updateItem(id: Long, request: UpdateStoreItemRequestDto): StoreItemDto {
        val res = client.put("store/items/$id") { setBody(request) }
        if (!res.status.isSuccess()) {
            // An unreadable error body still yields an ApiException, just without the envelope
            val env = try { res.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // Every non-2xx status ends in ApiException; no item is returned.
            throw ApiException(mapHttpError(res.status.value, env))
        }
        // Reached only on a 2xx status, so an error envelope is never parsed as a StoreItemDto.
        return res.body()
    }

    suspend fun deleteItem(id: Long) {
        val res = client.delete("store/items/$id")
        // Any 2xx status counts as success and the body is never read, so an empty 204 reply
        // works.
        if (!res.status.isSuccess()) {
            val env = try { res.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(res.status.value, env))
        }
    }

    /**
     * Remote client for the Store module. All calls are suspending.
     * Non-2xx responses are mapped to [ApiException] by HTTP status.
     */
    /** Stock movements recorded for one item. */
    suspend fun movements(itemId: Long): List<StoreMovementDto> {
        val response = client.get("store/items/$itemId/movements")
        if (response.status.isSuccess()) return response.body<List<StoreMovementDto>>()
        throw apiError(response)
    }

    /**
     * Kits matching the given filters; a null filter narrows nothing.
     */
    suspend fun kits(
        campusId: Long?,
        classId: Long?,
        activeOnly: Boolean,
    ): List<StoreKitDto> {
        val response = client.get {
            url("store/kits")
            // A null id leaves the parameter out of the query entirely rather than sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
            classId?.let { parameter("classId", it) }
            // The filter is only sent when it is switched on.
            if (activeOnly) parameter("activeOnly", true)
        }
        if (response.status.isSuccess()) return response.body<List<StoreKitDto>>()
        throw apiError(response)
    }

    /**
     * Builds the exception instead of throwing it, so each caller ends with `throw apiError(...)`.
     * Even an unparseable error body still yields an exception mapped from the status code alone.
     */
    private suspend fun apiError(response: HttpResponse): ApiException {
        val envelope = try {
            response.body<ApiErrorEnvelope>()
        } catch (illegibleBody: Exception) {
            // The error body did not parse into the envelope. Fall back to
            // status-based mapping via a null envelope.
            null
        }
        return ApiException(mapHttpError(response.status.value, envelope))
    }

    // Posts the request to the store kits endpoint; a failed response is mapped to an ApiException.
    suspend fun createKit(request: SaveStoreKitRequestDto): StoreKitDto {
        val response: HttpResponse = client.post("store/kits") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An error body that is missing or not in the envelope shape becomes null, so the
            // error is still mapped from the status code alone.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Only a success status reaches this point to be read as a StoreKitDto.
        return response.body()
    }

    /**
     * Returns the saved kit decoded from a 2xx body. Every other status throws ApiException
     * instead of returning.
     */
    suspend fun updateKit(id: Long, request: SaveStoreKitRequestDto): StoreKitDto {
        val response = client.put("store/kits/$id") { setBody(request) }
        return if (response.status.isSuccess()) response.body()
        else {
            // The error body is optional; an unreadable one maps to a status-only error.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
    }

    suspend fun deleteKit(id: Long) {
        val response = client.delete("store/kits/$id")
        // Any 2xx status counts as deleted, and a success body is never read, so an empty 204
        // response is fine.
        if (response.status.isSuccess()) return
        // The error body is optional; an unreadable one maps to a status-only error.
        val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
        throw ApiException(mapHttpError(response.status.value, envelope))
    }

    /**
     * Store purchase endpoints. A non-success response becomes an [ApiException];
     * an error body that cannot be read is mapped with a null envelope.
     */
    suspend fun purchases(campusId: Long?): List<StorePurchaseDto> {
        val response = client.get("store/purchases") {
            // A null campusId leaves the parameter off the request entirely instead of sending an
            // empty value.
            campusId?.let { parameter("campusId", it) }
        }
        if (!response.status.isSuccess()) {
            // An unreadable error body is swallowed so the HTTP status alone still produces an
            // ApiException, not a parsing error.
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
     * Shares the list's path and differs only by POST; success is read as one StorePurchaseDto.
     */
    suspend fun receive(request: CreateStorePurchaseRequestDto): StorePurchaseDto {
        val response = client.post("store/purchases") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /** Sets the cost of a purchase line and returns the updated purchase. */
    suspend fun setCost(lineId: Long, request: SetPurchaseCostRequestDto): StorePurchaseDto {
        val response = client.put("store/purchases/lines/$lineId/cost") { setBody(request) }
        // Any non-2xx status throws here, so the body is read as a purchase only on success.
        if (!response.status.isSuccess()) {
            // An error body that cannot be read is treated as absent.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            // When the error body could not be read, mapHttpError gets the status code with a null
            // envelope.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Sends a store correction and returns the resulting item; any non-success status throws
     * ApiException instead of returning.
     */
    suspend fun correct(request: StoreCorrectionRequestDto): StoreItemDto {
        val response = client.post("store/corrections") { setBody(request) }
        if (!response.status.isSuccess()) {
            // An unreadable error body still yields a mapped error, just without the envelope.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a success status; a body that can't be read as an item throws here,
        // unmapped.
        return response.body<StoreItemDto>()
    }

    /** GET `store/stock` — `?campusId=` & `?attention=true` optional. */
    suspend fun stock(
        campusId: Long? = null,
        attention: Boolean = false,
    ): StoreStockDto {
        val response = client.get("store/stock") {
            // A null campusId leaves the parameter out instead of sending an empty value.
            campusId?.let { parameter("campusId", it) }
            // A false attention flag sends no parameter at all, so the query never carries
            // attention=false.
            if (attention) parameter("attention", true)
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
        // Only 2xx responses reach here and are decoded as StoreStockDto.
        return response.body()
    }

    /** Store sales report; optional filters are only sent when set. */
    suspend fun salesReport(campusId: Long?, from: String?, to: String?): StoreSalesReportDto {
        val response = client.get("store/reports/sales") {
            campusId?.let { parameter("campusId", it) }
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
        }
        if (!response.status.isSuccess()) {
            // A malformed or non-JSON error body must not hide the HTTP status, so a parse failure
            // falls back to a null envelope.
            val env = try { response.body<ApiErrorEnvelope>() } catch (_: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Only 2xx responses reach this decode.
        return response.body()
    }

    /**
     * Store API.
     *
     * Non-success responses are turned into [ApiException] via the shared [mapHttpError],
     * using the server's error envelope when it can be read.
     */
    /** `POST /store/issue/preview`. */
    suspend fun issuePreview(request: StoreIssuePreviewRequestDto): StoreIssuePreviewDto {
        val response = client.post("store/issue/preview") { setBody(request) }
        // Any status outside 200–299 takes the error path, so only success bodies reach the decode
        // below.
        if (!response.status.isSuccess()) {
            // An unreadable error body still maps by status code alone.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The raw status code always goes along, so the mapping still works when the envelope
            // is null.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Decoding runs only after the status check, so an error body is never parsed as a
        // preview.
        return response.body()
    }

    // Reads the body as T on success; otherwise tries to read the error envelope
    // and throws an ApiException built from the status code and that envelope.
    private suspend inline fun <reified T> HttpResponse.unwrapOrThrow(): T {
        if (!status.isSuccess()) {
            val errorEnvelope = try {
                body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                // An unreadable or non-envelope error body becomes null, so the status code still
                // yields an ApiException instead of a parse error hiding it.
                null
            }
            throw ApiException(mapHttpError(status.value, errorEnvelope))
        }
        // Only success statuses reach here; a body that doesn't match T throws from deserialization,
        // not as ApiException.
        return body<T>()
    }

    /**
     * Endpoint paths are relative, so the client must already carry the API base URL.
     */
    /** POST store/issue. */
    suspend fun issue(request: StoreIssueRequestDto): StoreIssueResponseDto =
        client.post("store/issue") { setBody(request) }.unwrapOrThrow()

    /** GET students/{studentId}/store — the student's store purchases. */
    suspend fun studentPurchases(studentId: Long): List<StorePurchaseLineViewDto> =
        client.get("students/$studentId/store").unwrapOrThrow()

    // Posts a return request for a student's store goods and maps a failed response to an ApiException.
    suspend fun returnGoods(
        studentId: Long,
        request: StoreReturnRequestDto,
    ): StoreReturnResponseDto {
        val response = client.post("students/$studentId/store/returns") {
            setBody(request)
        }
        // Checked first so an error payload is never decoded as a StoreReturnResponseDto;
        // isSuccess accepts only 2xx codes.
        if (!response.status.isSuccess()) {
            // An unreadable error body leaves the envelope empty.
            val envelope = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            // The status code is passed even when the envelope is null, so the error can still be
            // mapped.
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }

    /**
     * Posts a store exchange for the student and returns the purchased lines.
     * A non-success status is turned into an [ApiException], using the error envelope if it can be read.
     */
    suspend fun exchange(studentId: Long, request: StoreExchangeRequestDto): List<StorePurchaseLineViewDto> {
        val response = client.post("students/$studentId/store/exchanges") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // The error body may be empty or not an envelope, so a read failure becomes null and
            // the status code still reaches mapHttpError instead of a parse error escaping.
            val env = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, env))
        }
        // Read failures on a success response are not caught here and reach the caller.
        return response.body<List<StorePurchaseLineViewDto>>()
    }

    /**
     * A non-2xx status throws ApiException built from the status code and the error envelope, when
     * that envelope parses. Otherwise the created item is returned.
     */
    suspend fun createItem(request: CreateStoreItemRequestDto): StoreItemDto {
        val response = client.post("store/items") { setBody(request) }
        if (!response.status.isSuccess()) {
            // The error body is optional; an unreadable one maps as if absent.
            val envelope: ApiErrorEnvelope? = try {
                response.body<ApiErrorEnvelope>()
            } catch (e: Exception) {
                null
            }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // The body is decoded as a StoreItemDto only after the status check has passed.
        return response.body()
    }
}
