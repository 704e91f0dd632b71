package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CommitReceiptRequestDto
import online.renlenex.app.data.remote.dto.CreateStoreItemRequestDto
import online.renlenex.app.data.remote.dto.ReceiptDto
import online.renlenex.app.data.remote.dto.ReceiptHeaderDto
import online.renlenex.app.data.remote.dto.ReceiptScanDto
import online.renlenex.app.data.remote.dto.StoreItemDto
import online.renlenex.app.data.remote.dto.UpdateStoreItemRequestDto

/**
 * Store-items + receipts endpoints
 * and a standalone receipt-scan endpoint.
 */
class StoreApi(private val client: HttpClient) {

    suspend fun listItems(): List<StoreItemDto> =
        client.get("store/items").body()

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

    /**
     * The id is placed into the path as given.
     */
    suspend fun patchItem(id: String, request: UpdateStoreItemRequestDto): StoreItemDto =
        client.patch("store/items/$id") { setBody(request) }.body()

    suspend fun deactivateItem(id: String) {
        client.post("store/items/$id/deactivate")
    }

    suspend fun listReceipts(): List<ReceiptHeaderDto> =
        client.get("store/receipts").body()

    suspend fun getReceipt(id: String): ReceiptDto =
        client.get("store/receipts/$id").body()

    suspend fun commitReceipt(request: CommitReceiptRequestDto): ReceiptDto =
        client.post("store/receipts/commit") { setBody(request) }.body()

    /**
     * Multipart upload of a receipt photo for vision scan.
     */
    suspend fun scanReceipt(filename: String, photoBytes: ByteArray): ReceiptScanDto {
        val form = MultiPartFormDataContent(
            formData {
                append(
                    "photo",
                    photoBytes,
                    Headers.build {
                        // formData adds the part name "photo". This header adds the filename the
                        // server sees for the uploaded bytes.
                        append(HttpHeaders.ContentDisposition, "filename=\"$filename\"")
                    },
                )
            },
        )
        // The multipart body carries its own Content-Type with boundary, so none is set on the
        // request.
        return client.post("store/receipts/scan") { setBody(form) }.body()
    }
}
