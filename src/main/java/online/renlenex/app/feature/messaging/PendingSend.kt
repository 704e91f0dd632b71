package online.renlenex.app.feature.messaging

/**
 * A send awaiting the in-app confirmation sheet. Each one carries a [recipients] count and a
 * [viaApp] split so the sheet can show the scope before anything goes out.
 */
sealed interface PendingSend {
    val recipients: Int
    val viaApp: Int

    /**
     * viaApp defaults to 0 when no split is supplied.
     */
    data class Announcement(override val recipients: Int, override val viaApp: Int = 0) : PendingSend
    data class FeeReminders(override val recipients: Int, override val viaApp: Int = 0) : PendingSend
    /**
     * The date is passed unchanged to notifyAbsentees on confirm.
     */
    data class Absentees(override val recipients: Int, val date: String, override val viaApp: Int = 0) : PendingSend

    /**
     * Retries always report viaApp as 0.
     */
    data class RetryAll(override val recipients: Int) : PendingSend {
        override val viaApp: Int = 0
    }
}
