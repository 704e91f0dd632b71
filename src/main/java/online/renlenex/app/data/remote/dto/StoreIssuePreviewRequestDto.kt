/*
 * Serializable request naming one kit and one class by their numeric ids.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssuePreviewRequestDto(
    val kitId: Long,
    val classId: Long,
)
