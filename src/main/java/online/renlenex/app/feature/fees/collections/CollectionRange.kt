package online.renlenex.app.feature.fees.collections

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/** Preset date ranges for fee collections. */
enum class CollectionRange(val label: String) {
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("This week"),
    THIS_MONTH("This month"),
    LAST_MONTH("Last month"),
    CUSTOM("Custom");

    /** Resolve the date window for the preset. [CUSTOM] resolves to `null` — the
     *  caller is responsible for supplying the from/to manually. */
    fun window(today: LocalDate): Pair<LocalDate, LocalDate>? = when (this) {
        TODAY -> today to today
        YESTERDAY -> today.minus(1, DateTimeUnit.DAY).let { it to it }
        // Weeks start on Monday because DayOfWeek ordinals count from Monday as 0. A Thursday
        // (ordinal 3) steps back three days.
        THIS_WEEK -> today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY) to today
        THIS_MONTH -> LocalDate(today.year, today.month, 1) to today
        LAST_MONTH -> {
            // Subtracting a month from the first of the current month also crosses years. A date
            // in January gives 1 December of the previous year.
            val first = LocalDate(today.year, today.month, 1).minus(DatePeriod(months = 1))
            // This is the first of the next month minus one day, so February in a leap year ends
            // on the 29th.
            val last = first.plus(DatePeriod(months = 1)).minus(1, DateTimeUnit.DAY)
            first to last
        }
        CUSTOM -> null
    }
}
