/*
 * Serializable exam record whose last three properties default to null or zero when they are
 * missing from decoded input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class FinalResultExamDto(
    val examId: Long,
    val name: String,
    val weightPercent: String? = null,
    val classCount: Int = 0,
    val publishedClasses: Int = 0,
)
