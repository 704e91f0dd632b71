package online.renlenex.app.feature.timetable

/**
 * How long the period runs, when both edges are real times; null while the slot
 * has no positive length.
 */
fun SlotDraft.lengthLabel(): String? {
    val minutes = minutesBetweenTimes(startTime, endTime) ?: return null
    if (minutes <= 0) return null
    // Example: 100 minutes gives "1h 40m".
    val h = minutes / 60
    val m = minutes % 60
    return when {
        h == 0 -> "${m}m"
        m == 0 -> "${h}h"
        else -> "${h}h ${m}m"
    }
}

/** Minutes from one `HH:MM` to another, or null if either won't parse. */
fun minutesBetweenTimes(from: String, to: String): Int? {
    val start = timeToMinutes(from) ?: return null
    val end = timeToMinutes(to) ?: return null
    // Negative when `to` is earlier; there is no wrap past midnight.
    return end - start
}

/** `H:MM` or `HH:MM` to minutes since midnight, or null if it is not a valid time. */
internal fun timeToMinutes(time: String): Int? {
    val parts = time.trim().split(":")
    // Minutes must be two digits: "8:05" parses, "8:5" does not.
    if (parts.size != 2 || parts[0].length !in 1..2 || parts[1].length != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

/** `08:00` + 40 → `08:40`. Pure; clamps rather than rolling past midnight. */
fun addMinutesTo(time: String, minutes: Int): String {
    val start = timeToMinutes(time) ?: return time
    // Example: 23:30 + 40 gives 23:59, not 00:10.
    val total = (start + minutes).coerceAtMost(23 * 60 + 59)
    val h = total / 60
    val m = total % 60
    return "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}"
}
