package online.renlenex.app.domain.model

/** Weekday names — ISO day numbers, Monday = 1. */
val DAY_NAMES = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
/**
 * Index is day number minus one. Cell keys use the uppercased form, e.g. day 3, position 2 gives
 * "WED.2"; out-of-range days give "?.2".
 */
val DAY_SHORT_NAMES = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/** Full weekday name for an ISO day number (1 = Monday). */
fun dayName(dayOfWeek: Int): String = DAY_NAMES.getOrNull(dayOfWeek - 1) ?: "Day $dayOfWeek"

/** Three-letter weekday for an ISO day number (1 = Monday). */
fun dayShortName(dayOfWeek: Int): String = DAY_SHORT_NAMES.getOrNull(dayOfWeek - 1) ?: "?"

/** English ordinal of a week or band number: 1st, 2nd, 3rd, 4th, 11th, 21st. */
fun ordinal(n: Int): String = n.toString() + when {
    n % 100 in 11..13 -> "th"
    n % 10 == 1 -> "st"
    n % 10 == 2 -> "nd"
    n % 10 == 3 -> "rd"
    else -> "th"
}

/** Key of a grid cell, e.g. "MON.3". */
fun timetableCellKey(dayOfWeek: Int, position: Int): String =
    "${dayShortName(dayOfWeek).uppercase()}.$position"
