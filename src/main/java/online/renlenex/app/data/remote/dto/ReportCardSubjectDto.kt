/*
 * Holds one subject's report-card row for kotlinx.serialization: its per-exam marks, percentage
 * and result, plus optional grade and grouping details.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (subjectId, name, percentage, result) must be present in the input, or
 * decoding fails; the other fields fall back to their defaults when absent.
 */
@Serializable
data class ReportCardSubjectDto(
    val subjectId: Long,
    val name: String,
    val perExam: List<ReportCardSubjectMarkDto> = emptyList(),
    val percentage: String,
    val grade: String? = null,
    val result: String,
    val role: String = "CORE",
    val subjectGroup: String? = null,
    val countedInAggregate: Boolean = true,
    val resatIn: String? = null,
)
