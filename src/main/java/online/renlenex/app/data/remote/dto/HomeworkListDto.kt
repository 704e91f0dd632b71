/*
 * Serializable holder for homework entries plus `from` and `to` strings; any field missing from
 * the input decodes as empty.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HomeworkListDto(
    val from: String = "",
    val to: String = "",
    val entries: List<HomeworkDto> = emptyList(),
)
