/*
 * Carries one student's mark for an exam subject, optionally for one component, as a serializable
 * payload with marks and grace marks held as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from incoming JSON; the default Json configuration also leaves
 * them out when encoding.
 */
@Serializable
data class MarkInputDto(
    val studentId: Long,
    val examSubjectId: Long,
    val examComponentId: Long? = null,
    val marksObtained: String? = null,
    val grade: String? = null,
    val state: String? = null,
    val isAbsent: Boolean = false,
    val graceMarks: String? = null,
    val graceReason: String? = null,
    val remark: String? = null
)
