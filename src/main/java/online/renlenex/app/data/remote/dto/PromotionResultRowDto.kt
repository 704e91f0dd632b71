/*
 * Holds one student's serializable promotion outcome; both enrollment ids are optional and default
 * to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Unlike the enrollment ids, studentStatus has no default, so decoding fails without it.
 */
@Serializable
data class PromotionResultRowDto(
    val studentId: Long,
    val result: String,
    val completedEnrollmentId: Long? = null,
    val newEnrollmentId: Long? = null,
    val studentStatus: String,
)
