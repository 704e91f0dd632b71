package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.MessageChannel
import online.renlenex.app.domain.model.NotificationSummary

/** Headline for the notification report, e.g. "Sent to 3 parents · 1 skipped". */
fun NotificationSummary.describe(): String {
    // When nothing was queued or sent, skipped and failed counts are not reported; detail, if
    // present, replaces the whole headline.
    if (queued == 0 && sent == 0) {
        return detail ?: "Nothing was sent — no parent on this list could be reached."
    }
    val parts = buildList {
        when {
            // Over SMS a queued count wins over sent; other channels report sent first whenever it
            // is nonzero.
            sent > 0 && channel != MessageChannel.SMS ->
                add("Sent to ${sent.formatCount()} ${sent.parents()}")

            queued > 0 ->
                add("Queued for ${queued.formatCount()} ${queued.parents()}")

            else ->
                add("Sent to ${sent.formatCount()} ${sent.parents()}")
        }
        if (skipped > 0) add("${skipped.formatCount()} skipped")
        if (failed > 0) add("${failed.formatCount()} failed")
    }
    // For example, sent 3, skipped 1, failed 0 gives "Sent to 3 parents · 1 skipped".
    return parts.joinToString(" · ")
}

private fun Int.parents(): String = if (this == 1) "parent" else "parents"
