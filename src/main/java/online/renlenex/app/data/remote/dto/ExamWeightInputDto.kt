/*
 * Pairs an exam id with its weight percentage, kept as text, for serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExamWeightInputDto(
    val examId: Long,
    val weightPercent: String
)
