/*
 * Serializable request body with an optional date and campus plus a dry-run flag, all defaulted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotifyBirthdaysRequestDto(
    val date: String? = null,
    val campusId: Long? = null,
    val dryRun: Boolean = false,
)
