/*
 * Sends import requests through the given HttpClient: it fetches a template for a type, validates
 * an import request into a preview, and commits it. Validate and commit share one flow: POST the
 * request under bulkTimeout, turn any non-2xx status into an ApiException built by mapHttpError,
 * and otherwise deserialize the body into the response type.
 */
package online.renlenex.app.data.remote.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import online.renlenex.app.data.remote.ApiException
import online.renlenex.app.data.remote.bulkTimeout
import online.renlenex.app.data.remote.dto.ApiErrorEnvelope
import online.renlenex.app.data.remote.dto.ImportCommitResponseDto
import online.renlenex.app.data.remote.dto.ImportPreviewResponseDto
import online.renlenex.app.data.remote.dto.ImportRequestDto
import online.renlenex.app.data.remote.htmlOrThrow
import online.renlenex.app.data.remote.mapHttpError

class ImportApi(private val client: HttpClient) {
    /** Downloads the import template for the given type as plain text. */
    suspend fun template(type: String): String =
        client.get("imports/template") { parameter("type", type) }.htmlOrThrow()

    /** Validates the import request and returns a preview. */
    suspend fun validate(request: ImportRequestDto): ImportPreviewResponseDto {
        val response = client.post("imports/validate") {
            setBody(request)
            bulkTimeout()
        }
        if (!response.status.isSuccess()) {
            // If the error body cannot be read as an ApiErrorEnvelope, the exception is swallowed
            // and null is passed on. The status code still drives mapHttpError, so a parse failure
            // never replaces the HTTP error.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        // Reached only on a 2xx status.
        return response.body()
    }

    /** Commits the import. */
    suspend fun commit(request: ImportRequestDto): ImportCommitResponseDto {
        val response = client.post("imports/commit") {
            setBody(request)
            bulkTimeout()
        }
        if (!response.status.isSuccess()) {
            // Same fallback as in validate.
            val envelope = try { response.body<ApiErrorEnvelope>() } catch (e: Exception) { null }
            throw ApiException(mapHttpError(response.status.value, envelope))
        }
        return response.body()
    }
}
