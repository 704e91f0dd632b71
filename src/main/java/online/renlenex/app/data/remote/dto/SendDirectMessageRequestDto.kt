/*
 * Serializable message request to one student; alsoSms and dryRun default false, campusId defaults
 * null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendDirectMessageRequestDto(
    val studentId: Long,
    val body: String,
    val alsoSms: Boolean = false,
    val campusId: Long? = null,
    val dryRun: Boolean = false,
)
