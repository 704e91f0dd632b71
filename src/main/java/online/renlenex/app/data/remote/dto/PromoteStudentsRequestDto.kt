/*
 * Serializable request giving the target academic year, an optional campus, and the promotion
 * items.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
public data class PromoteStudentsRequestDto(
  val toAcademicYear: String,
  val campusId: Long? = null,
  val items: List<PromotionItemDto>,
)
