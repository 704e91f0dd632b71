package online.renlenex.app.domain.model

/** Months of the school year in order, April first. */
val SCHOOL_YEAR_MONTHS = listOf(4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3)

private val MONTH_SHORT = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)
private val MONTH_FULL = listOf(
    "january", "february", "march", "april", "may", "june",
    "july", "august", "september", "october", "november", "december",
)

/** Three-letter month name for a 1-12 month number. */
fun monthShortName(month: Int): String = MONTH_SHORT.getOrNull(month - 1) ?: "?"

/**
 * Comma-joined short names of the months among [months], in school-year order
 * (April first). Null when none of them is a school-year month.
 */
fun skipMonthsLabel(months: List<Int>): String? {
    // Filtering the fixed list keeps school-year order and drops duplicates and non-months: [1, 4,
    // 1, 13] gives "Apr, Jan".
    val off = SCHOOL_YEAR_MONTHS.filter { it in months }
    return off.takeIf { it.isNotEmpty() }?.joinToString(", ") { monthShortName(it) }
}

/**
 * First day of the month a "Month Year" label names — "May 2026" → "2026-05-01".
 * Null when the label doesn't name one.
 */
fun monthStartFromLabel(label: String): String? {
    // Spaces, commas, hyphens and slashes all separate words, so "May-2026" and "may, 2026" parse
    // alike.
    val parts = label.trim().lowercase().split(Regex("[\\s,\\-/]+")).filter { it.isNotBlank() }
    if (parts.size != 2) return null
    val (word, yearWord) = parts
    if (word.length < 3) return null
    // Prefix match on at least three letters: "sep" and "sept" both give September.
    val idx = MONTH_FULL.indexOfFirst { it.startsWith(word) }
    if (idx < 0) return null
    val year = yearWord.takeIf { it.length == 4 }?.toIntOrNull()?.takeIf { it in 2000..2100 }
        ?: return null
    return "$year-${(idx + 1).toString().padStart(2, '0')}-01"
}
