/*
 * Holds one exam record for kotlinx.serialization: its dates, status, grading setup, any exam it
 * supplements, and counts of marks, classes and papers.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id, academicYear, name, examType and status have no default, so decoding fails if any of
 * them is absent. Every other field falls back to null, zero or MARKS_GRADE.
 */
@Serializable
data class ExamDto(
    val id: Long,
    val academicYear: String,
    val name: String,
    val examType: String,
    val startsOn: String? = null,
    val endsOn: String? = null,
    val status: String,
    val weightPercent: String? = null,
    val supplementsExamId: Long? = null,
    val supplementsExamName: String? = null,
    val replacementRule: String? = null,
    val publishedAt: String? = null,
    val classCount: Int = 0,
    val marksEntered: Long = 0,
    val marksExpected: Long = 0,
    val resultFormat: String = "MARKS_GRADE",
    val gradeScaleId: Long? = null,
    val gradeScaleName: String? = null,
    // Classes whose result is published; papers total and submitted.
    val publishedClasses: Int = 0,
    val papers: Int = 0,
    val papersSubmitted: Int = 0,
)
