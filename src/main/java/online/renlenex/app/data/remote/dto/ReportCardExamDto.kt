/*
 * Kotlinx-serializable record of one exam's id, name, weight and percentage, the last two stored
 * as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportCardExamDto(
    val examId: Long,
    val name: String,
    val weightPercent: String,
    val percentage: String,
)
