/*
 * Gives today's date in the device's current default time zone, read from the system clock.
 */
package online.renlenex.app.feature.store

import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

internal fun today(): LocalDate =
    Clock.System.todayIn(TimeZone.currentSystemDefault())
