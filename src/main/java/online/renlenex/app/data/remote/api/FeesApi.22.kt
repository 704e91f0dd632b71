package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BalanceDto
import online.renlenex.app.data.remote.dto.CreateConcessionRequestDto
import online.renlenex.app.data.remote.dto.StudentDiscountResponseDto

/**
 * Every call throws ApiException for a non-2xx status; only 2xx responses are decoded into the
 * result type.
 */
class FeesApi(private val client: HttpClient) {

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
}
