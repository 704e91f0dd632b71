/*
 * Summarizes audience reach as student counts plus a list of students needing attention.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode as zero or an empty list.
 */
@Serializable
data class AudienceSummaryDto(
    val totalStudents: Int = 0,
    val reachable: Int = 0,
    val optedOut: Int = 0,
    val noPhone: Int = 0,
    val needsAttention: List<UnreachableStudentDto> = emptyList(),
)
