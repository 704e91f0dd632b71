/*
 * Serializable results for one student; missing fields decode as no mark sheets and not ready.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentResultsDto(
    val studentId: Long,
    val results: List<MarkSheetDto> = emptyList(),
    val finalResultReady: Boolean = false,
)
