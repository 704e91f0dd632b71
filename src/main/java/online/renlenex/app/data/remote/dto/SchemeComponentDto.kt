/*
 * Holds one scheme component decoded by kotlinx.serialization, with its marks kept as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * JSON without minPassMarks or displayOrder still decodes, taking null and 0.
 */
@Serializable
data class SchemeComponentDto(
    val id: Long,
    val componentTypeId: Long,
    val componentTypeCode: String,
    val code: String,
    val name: String,
    val maxMarks: String,
    val minPassMarks: String? = null,
    val displayOrder: Int = 0
)
