package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A single student's promotion entry. Target class and roll number are optional.
 */
@Serializable
data class PromotionItemDto(
    val studentId: Long,
    val result: String,
    val toClassId: Long? = null,
    val rollNo: String? = null,
)
