package online.renlenex.app.feature.messaging

import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationSummary

/** True when nobody was reached at all (nothing queued and nothing sent). */
val NotificationSummary.reachedNobody: Boolean
    get() = queued == 0 && sent == 0

/** Builds the human result message for a send summary. */
fun NotificationSummary.summarize(): String {
    // A non-null detail replaces the computed text entirely.
    detail?.let { return it }
    return if (channel == MessageChannel.SMS) {
        // The note is omitted when nothing was skipped; queued=3, skipped=1 gives "3 message(s)
        // queued · Skipped 1".
        val note = if (skipped > 0) " · Skipped $skipped" else ""
        "$queued message(s) queued$note"
    } else {
        "Sent $sent · Failed $failed · Skipped $skipped"
    }
}
