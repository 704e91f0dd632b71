package online.renlenex.app.core.util

/**
 * "Greenfield Academy High School" → "Greenfield Academy".
 *
 * Strips a trailing academic-level qualifier (senior secondary, high, primary …).
 * The patterns are tried in order; the first one that changes the name and
 * leaves at least three characters wins.
 */
fun shortSchoolName(full: String): String {
    val trimmed = full.trim()
    for (pattern in LEVEL_SUFFIXES) {
        // Punctuation left before the removed suffix is dropped: "Greenfield Academy, High School"
        // gives "Greenfield Academy".
        val shortened = pattern.replace(trimmed, "").trim()
            .trimEnd(',', '-', '–', '&')
            .trim()
        // Guard: never strip a name down to (nearly) nothing.
        if (shortened != trimmed && shortened.length >= 3) return shortened
    }
    // No pattern applied, or each would leave under three characters.
    return trimmed
}

private val LEVEL_SUFFIXES = listOf(
    Regex(
        "(?:^|[\\s,]+)(?:(?:senior|sr\\.?|higher|hr\\.?)\\s*)?(?:secondary|sec\\.?)\\s*school\\.?$",
        RegexOption.IGNORE_CASE,
    ),
    Regex(
        "(?:^|[\\s,]+)(?:high|middle|primary|elementary|junior|jr\\.?)\\s+school\\.?$",
        RegexOption.IGNORE_CASE,
    ),
)
