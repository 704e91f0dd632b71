/*
 * Serializable payload for one exam's marks roster in a class, carrying exam and class identity,
 * subject papers, roster entries, entered/total counts and optional supplement and result-format
 * settings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the JSON, and kotlinx.serialization then fills them in:
 * lists become empty, counts become 0, nullable fields become null, classPublished becomes false
 * and resultFormat becomes MARKS_GRADE.
 */
@Serializable data class MarksRosterDto(
    val examId: Long, val examName: String, val status: String,
    val classId: Long, val className: String, val section: String? = null,
    val subjects: List<ExamPaperDto> = emptyList(),
    val entries: List<MarksRosterEntryDto> = emptyList(),
    val entered: Int = 0, val total: Int = 0,
    val supplementsExamId: Long? = null, val supplementsExamName: String? = null,
    val replacementRule: String? = null, val classSize: Int? = null, val classPublished: Boolean = false,
    val resultFormat: String = "MARKS_GRADE",
)
