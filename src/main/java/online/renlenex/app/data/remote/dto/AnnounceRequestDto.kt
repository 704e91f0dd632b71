package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for sending an announcement.
 */
@Serializable
data class AnnounceRequestDto(
    val audience: String,
    val body: String,
    val classIds: List<Long> = emptyList(),
    val studentId: Long? = null,
    val campusId: Long? = null,
    val dryRun: Boolean = false,
)
