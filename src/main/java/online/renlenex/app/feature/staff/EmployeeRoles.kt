package online.renlenex.app.feature.staff

/**
 * The fixed set of employee roles.
 *
 * A role string that is not in this list may still arrive and must be
 * rendered gracefully — see [roleLabel].
 */
val EMPLOYEE_ROLES: List<String> = listOf(
    "Principal",
    "Management Staff",
    "Teacher",
    "Accountant",
    "Store Manager",
    "Other",
)

/**
 * Title-case a raw role string for display.
 *
 * The role can arrive in several shapes and each is rendered the same way:
 *  - "ASSISTANT"  -> "Assistant"
 *  - "Teacher"    -> "Teacher"
 *  - "xyz"        -> "Xyz"
 *  - "head clerk" -> "Head Clerk"
 *
 * A blank role yields an empty string so callers can fall back to their own
 * placeholder.
 */
fun roleLabel(role: String): String = role
    .trim()
    .split(Regex("\\s+"))
    .filter { it.isNotEmpty() }
    .joinToString(" ") { word ->
        // Lowercase the rest, then upper-case the first char.
        val lower = word.lowercase()
        // lowercase() uses the invariant locale, so labels do not change with device language;
        // uppercaseChar() maps the first char to exactly one char.
        lower.replaceFirstChar { it.uppercaseChar() }
    }

/**
 * Format a raw employee number for display.
 *
 * Rules:
 *  - already carries an "Emp"/"emp" prefix → returned trimmed, otherwise verbatim
 *  - anything else → prefixed as "Emp 7" (space-separated)
 */
fun employeeNoLabel(employeeNo: String): String {
    val raw = employeeNo.trim()
    // The prefix check ignores case, so "EMP-7" stays as is; a blank number becomes "Emp " with a
    // trailing space.
    return if (raw.startsWith("emp", ignoreCase = true)) raw else "Emp $raw"
}
