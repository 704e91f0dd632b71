/*
 * Holds one student's mark for an exam subject, optionally per component, with grade, state,
 * absence, grace and previous marks, where marks are carried as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties with default values may be missing from decoded input and then take those defaults.
 */
@Serializable
data class StudentMarkDto(
    val examSubjectId: Long,
    val subjectId: Long,
    val examComponentId: Long? = null,
    val marksObtained: String? = null,
    val grade: String? = null,
    val state: String = "ENTERED",
    val isAbsent: Boolean = false,
    val graceMarks: String? = null,
    val graceReason: String? = null,
    val remark: String? = null,
    val previousMarks: String? = null
)
