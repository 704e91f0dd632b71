/*
 * Wraps the organization and bank-account HTTP endpoints behind suspend functions on a shared Ktor
 * HttpClient. Each method sends one request to a relative path, checks the status and either
 * throws ApiException or deserializes the body into the return type. The client is the only shared
 * state, and the methods can be called in any order.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.mapHttpError
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.BankAccountDto
import online.renlenex.app.data.remote.dto.CreateBankAccountRequestDto
import online.renlenex.app.data.remote.dto.OrganizationDto
import online.renlenex.app.data.remote.dto.UpdateBankAccountRequestDto
import online.renlenex.app.data.remote.dto.UpdateOrganizationRequestDto

// On a non-success status the error envelope is read if possible (null when unreadable) and mapped to an ApiException.
class OrganizationApi(private val client: HttpClient) {

    suspend fun get(): OrganizationDto {
        val response = client.get("organization")
        if (!response.status.isSuccess()) {
            // Every method repeats this check, so a change to error handling must be made in all
            // six places.
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        return response.body()
    }

    suspend fun update(request: UpdateOrganizationRequestDto): OrganizationDto {
        // The returned value is read from the response rather than echoed from the request, so
        // callers get the organization as the server stored it.
        val response = client.patch("organization") { setBody(request) }
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        return response.body()
    }

    suspend fun getBankAccounts(): List<BankAccountDto> {
        val response = client.get("organization/bank-accounts")
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        return response.body()
    }

    suspend fun createBankAccount(request: CreateBankAccountRequestDto): BankAccountDto {
        // The response body is returned, which is the account as the server created it; update and
        // delete later address accounts by a Long id.
        val response = client.post("organization/bank-accounts") { setBody(request) }
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        return response.body()
    }

    suspend fun updateBankAccount(id: Long, request: UpdateBankAccountRequestDto): BankAccountDto {
        // The id is put straight into the path, so id 42 targets organization/bank-accounts/42.
        val response = client.put("organization/bank-accounts/$id") { setBody(request) }
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        return response.body()
    }

    suspend fun deleteBankAccount(id: Long) {
        val response = client.delete("organization/bank-accounts/$id")
        if (!response.status.isSuccess()) {
            throw ApiException(mapHttpError(response.status.value, try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }))
        }
        // Reading the body as Unit consumes and discards any content the server sends, so success
        // yields no value.
        response.body<Unit>()
    }
}
