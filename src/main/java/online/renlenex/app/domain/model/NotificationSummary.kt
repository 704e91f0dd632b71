/*
 * Tallies notification outcomes per channel; counts default to zero, channel to SMS.
 */
package online.renlenex.app.domain.model

data class NotificationSummary(
    val queued: Int = 0,
    val sent: Int = 0,
    val failed: Int = 0,
    val skipped: Int = 0,
    val detail: String? = null,
    val channel: MessageChannel = MessageChannel.SMS,
)
