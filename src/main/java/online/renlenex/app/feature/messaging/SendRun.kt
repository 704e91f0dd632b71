package online.renlenex.app.feature.messaging

import online.renlenex.app.domain.model.NotificationLogItem

/**
 * Send-log rows grouped under one key and label.
 */
data class SendRun(
    val key: String,
    val label: String,
    /** The shared destination class, or null. */
    val className: String?,
    val items: List<NotificationLogItem>,
) {
    /** A run needs at least three rows. */
    val isRun: Boolean get() = items.size >= 3

    val failed: Int get() = items.count { it.status.isFailure }
    /**
     * Waiting rows are also counted in sent, so waiting and sent overlap and don't add up to the
     * total.
     */
    val waiting: Int get() = items.count { it.status.isWaiting }

    /** Every row that has not failed, waiting rows included. */
    val sent: Int get() = items.size - failed

}
