/*
 * Holds an API error's code and message; an absent fieldErrors key decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val code: String,
    val message: String,
    val fieldErrors: List<FieldErrorDto>? = null,
)
