/*
 * Serializable payload of a kit and class name, whose lines and students decode as empty lists
 * when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssuePreviewDto(
    val kit: StoreKitDto,
    val className: String,
    val lines: List<StoreIssueLineDto> = emptyList(),
    val students: List<StoreIssueStudentDto> = emptyList(),
)
