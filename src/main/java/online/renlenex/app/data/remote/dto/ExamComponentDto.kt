/*
 * Serializable exam component record with marks kept as strings; a missing minPassMarks or
 * displayOrder takes its default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExamComponentDto(
    val id: Long,
    val code: String,
    val name: String,
    val maxMarks: String,
    val minPassMarks: String? = null,
    val displayOrder: Int = 0,
)
