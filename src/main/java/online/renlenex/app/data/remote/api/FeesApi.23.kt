package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.CreateStudentDiscountRequestDto
import online.renlenex.app.data.remote.dto.StudentDiscountResponseDto
import online.renlenex.app.data.remote.mapHttpError

/**
 * Raw Fees & Payments endpoints.
 */
class FeesApi(
    private val client: HttpClient,
) {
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
        client.delete("students/$studentId/discounts/$discountId")
    }
}
