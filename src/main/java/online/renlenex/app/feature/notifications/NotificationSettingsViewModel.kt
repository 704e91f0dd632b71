package online.renlenex.app.feature.notifications

import online.renlenex.app.domain.model.NotificationSummary

/** "Sent N · Failed M · Skipped K", or the summary's own detail when it has one. */
fun NotificationSummary.summarize(): String =
    detail ?: "Sent $sent · Failed $failed · Skipped $skipped"
