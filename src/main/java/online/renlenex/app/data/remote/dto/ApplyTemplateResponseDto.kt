/*
 * Serializable holder for a changed-papers count and skipped strings, which default to an empty
 * list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyTemplateResponseDto(
    val papersChanged: Int,
    val skipped: List<String> = emptyList(),
)
