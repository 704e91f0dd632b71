/*
 * Holds one student's mark sheet for one exam, decoded with kotlinx.serialization, with
 * per-subject lines and totals kept as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input, such as subjects becoming an empty list;
 * missing fields without defaults make decoding fail.
 */
@Serializable
data class MarkSheetDto(
    val examId: Long,
    val examName: String,
    val examType: String,
    val academicYear: String,
    val status: String,
    val studentId: Long,
    val studentName: String,
    val admissionNo: String,
    val rollNo: String? = null,
    val className: String,
    val section: String? = null,
    val subjects: List<MarkSheetLineDto> = emptyList(),
    val totalMarks: String,
    val totalMaxMarks: String,
    val percentage: String,
    val grade: String? = null,
    val gradePoint: String? = null,
    val result: String,
    val resultFormat: String = "MARKS_GRADE",
    val passFailShown: Boolean = true,
)
