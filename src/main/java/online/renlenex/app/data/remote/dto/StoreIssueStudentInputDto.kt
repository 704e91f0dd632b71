/*
 * Serializable input holding a student id and that student's kit sizes, which default to an empty
 * list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssueStudentInputDto(
    val studentId: Long,
    val kitSizes: List<StoreKitSizeDto> = emptyList(),
)
