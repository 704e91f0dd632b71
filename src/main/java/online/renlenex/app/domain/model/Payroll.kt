package online.renlenex.app.domain.model

/** Payroll-month labels. */

private val MONTH_NAMES = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
)

/**
 * Human label for a payroll month — "2026-06" → "June 2026". A value without a
 * numeric month part comes back unchanged; an out-of-range month number keeps the
 * raw value in place of the month name.
 */
fun monthLabel(month: String): String {
    val parts = month.split('-')
    val m = parts.getOrNull(1)?.toIntOrNull() ?: return month
    // Month 0 or 13 falls back to the raw string as name, e.g. "2026-13" → "2026-13 2026".
    val name = MONTH_NAMES.getOrElse(m - 1) { month }
    return "$name ${parts[0]}"
}

/**
 * Shows a half day as "½" instead of a decimal (2.5 → "2½", 0.5 → "½"); otherwise the
 * whole count is shown; anything unparseable passes through verbatim.
 */
fun daysLabel(raw: String): String {
    val d = raw.toDoubleOrNull() ?: return raw
    val whole = d.toLong()
    // Any fraction of at least 0.25 shows as a half: 2.75 → "2½", 2.2 → "2".
    val half = d - whole >= 0.25
    return when {
        !half -> whole.toString()
        whole == 0L -> "½"
        else -> "$whole½"
    }
}
