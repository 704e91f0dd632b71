/*
 * Serializable summary of notification counts; every field has a default, so keys absent from the
 * input decode to zero, null or "SMS".
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSummaryDto(
    val queued: Int = 0,
    val sent: Int = 0,
    val failed: Int = 0,
    val skipped: Int = 0,
    val detail: String? = null,
    val channel: String = "SMS",
)
