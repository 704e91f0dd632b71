/*
 * Serializable error for one import row; field defaults to null, so JSON may omit it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImportRowErrorDto(
    val rowNumber: Int,
    val field: String? = null,
    val message: String,
)
