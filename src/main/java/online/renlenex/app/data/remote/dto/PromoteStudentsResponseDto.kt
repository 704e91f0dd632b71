/*
 * Serializable response carrying the target academic year, a processed count, and per-row
 * promotion results.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
public data class PromoteStudentsResponseDto(
  val toAcademicYear: String,
  val processed: Int,
  val results: List<PromotionResultRowDto>,
)
