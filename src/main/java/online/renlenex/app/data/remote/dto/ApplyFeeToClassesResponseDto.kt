/*
 * Serializable response that echoes the fee name and academic year, and reports counts of applied,
 * skipped and total classes.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyFeeToClassesResponseDto(
    val name: String,
    val academicYear: String,
    val applied: Int,
    val skipped: Int,
    val totalClasses: Int,
)
