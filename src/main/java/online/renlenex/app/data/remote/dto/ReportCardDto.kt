/*
 * Holds one student's report card as a serializable record: identity and class details, lists of
 * exam, subject and co-scholastic entries, and overall results, with display flags and the card
 * template.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, studentId, studentName, admissionNo, className, academicYear, percentage and
 * result must be present or decoding fails. Every other field falls back to its default.
 * Percentage, cgpa and weightTotal are kept as strings, not numbers.
 */
@Serializable
data class ReportCardDto(
    val studentId: Long,
    val studentName: String,
    val admissionNo: String,
    val rollNo: String? = null,
    val className: String,
    val section: String? = null,
    val academicYear: String,

    val exams: List<ReportCardExamDto> = emptyList(),
    val subjects: List<ReportCardSubjectDto> = emptyList(),
    val coScholastic: List<ReportCardCoScholasticDto> = emptyList(),

    val percentage: String,
    val grade: String? = null,
    val result: String,
    val cgpa: String? = null,
    val percentageShown: Boolean = true,
    val cardTemplate: String = "STANDARD",
    val aggregateNote: String? = null,
    val failedSubjects: Int = 0,
    val rank: Int? = null,
    val classSize: Int? = null,
    val attendancePercent: String? = null,
    val attendanceDays: Int? = null,
    val remark: String? = null,
    val resultFormat: String = "MARKS_GRADE",
    val weightTotal: String = "100",
    val complete: Boolean = true,
    val passFailShown: Boolean = true,
)
