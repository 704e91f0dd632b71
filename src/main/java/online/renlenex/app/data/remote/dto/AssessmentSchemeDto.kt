/*
 * Holds one assessment scheme decoded by kotlinx.serialization, with marks kept as strings and its
 * components nested as a list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input, but id, academicYear, name, totalMarks,
 * status and scopeLabel have none, so decoding fails without them.
 */
@Serializable
data class AssessmentSchemeDto(
    val id: Long,
    val academicYear: String,
    val classId: Long? = null, val className: String? = null, val subjectId: Long? = null, val subjectName: String? = null,
    val name: String,
    val totalMarks: String, val passMarks: String? = null, val resultRule: String? = null,
    val status: String,
    val components: List<SchemeComponentDto> = emptyList(),
    val scopeLabel: String,
)
