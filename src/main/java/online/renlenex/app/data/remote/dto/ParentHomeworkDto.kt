package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Homework entries for one student over the [from]..[to] date range, with the
 * server's [today] date.
 */
@Serializable
data class ParentHomeworkDto(
    val studentId: Long,
    val className: String? = null,
    val from: String = "",
    val to: String = "",
    val today: String = "",
    val entries: List<ParentHomeworkEntryDto> = emptyList(),
)
