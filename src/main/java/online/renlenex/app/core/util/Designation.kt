package online.renlenex.app.core.util

/**
 * Renders a designation key for display: underscores become spaces and runs of whitespace collapse
 * to one space, so "senior_teacher" shows as "senior teacher". An all-caps word of at least four
 * characters containing a letter (e.g. "PRINCIPAL") is title-cased.
 */
fun designationLabel(raw: String): String =
    raw.replace('_', ' ').trim()
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .joinToString(" ") { w ->
            when {
                // Words under four characters keep their caps, such as "IT". The letter check
                // leaves digit-only words like "1234" alone.
                w.length >= 4 && w == w.uppercase() && w.any { it.isLetter() } ->
                    w.lowercase().replaceFirstChar { it.uppercaseChar() }
                else -> w
            }
        }
