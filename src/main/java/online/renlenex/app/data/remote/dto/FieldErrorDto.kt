/*
 * Serializable value that pairs a field string with a message string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FieldErrorDto(val field: String, val message: String)
