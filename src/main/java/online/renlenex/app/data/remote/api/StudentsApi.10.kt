package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BalanceDto
import online.renlenex.app.data.remote.dto.BillOneTimeFeesResultDto
import online.renlenex.app.data.remote.mapHttpError

class StudentsApi(private val client: HttpClient) {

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

}
