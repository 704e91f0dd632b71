package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// The paginated non-payer report + "class-wise info" included in it.
// Money fields are strings.

@Serializable
data class NonPayerReportDto(
    val month: String,
    val totalStudents: Long,
    val totalDue: String,
    val withPhone: Long = 0,
    val page: Int = 1,
    val size: Int = 50,
    val items: List<NonPayerItemDto> = emptyList(),
    val scopedToOwnClasses: Boolean = false,
    val byClass: List<NonPayerClassCountDto> = emptyList()
)
