/*
 * Serializable record pairing a component type id and code with mark values held as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Name and minPassMarks default to null, so decoding accepts input that leaves them out.
 */
@Serializable
data class SchemeComponentInputDto(
    val componentTypeId: Long,
    val code: String,
    val name: String? = null,
    val maxMarks: String,
    val minPassMarks: String? = null,
)
