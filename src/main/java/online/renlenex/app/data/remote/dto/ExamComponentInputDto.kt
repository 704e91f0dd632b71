/*
 * Serializable exam component input with string marks and an optional name, pass mark and type id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent from the decoded input; the other three are
 * required.
 */
@Serializable
data class ExamComponentInputDto(
    val code: String,
    val name: String? = null,
    val maxMarks: String,
    val minPassMarks: String? = null,
    val componentTypeId: Long? = null,
)
