package online.renlenex.app.core.session

import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes

/** How often a running app re-checks which day it is on. */
private val CHECK_EVERY = 1.minutes

/**
 * A school day turns over at midnight, not at login. An app that is already open when it turns would
 * otherwise keep showing yesterday.
 *
 * This is a plain poll of the system clock, checked once every [CHECK_EVERY].
 *
 * The previous date is handed back too, so the caller can tell which day was left behind.
 */
suspend fun watchDayRollover(onNewDay: (yesterday: LocalDate, today: LocalDate) -> Unit) {
    var day = deviceToday()
    while (true) {
        // The delay comes first, so the starting day itself is never reported.
        delay(CHECK_EVERY)
        val now = deviceToday()
        // Any difference counts, so a clock moved backwards also fires, with yesterday later than
        // today.
        if (now != day) {
            val yesterday = day
            day = now
            // If several days pass between checks, this fires once with the last day seen.
            onNewDay(yesterday, now)
        }
    }
}

private fun deviceToday(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())
