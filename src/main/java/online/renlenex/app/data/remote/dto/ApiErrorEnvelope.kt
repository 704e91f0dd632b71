/*
 * Wraps the error body under a single top-level "error" key for JSON decoding.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelope(val error: ApiErrorBody)
