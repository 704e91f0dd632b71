package online.renlenex.app.feature.students.duplicates

import online.renlenex.app.domain.model.DuplicateGuardianPair

/** Whether either side of a pair matches a free-text filter (name, a student, or a phone). */
internal fun DuplicateGuardianPair.matches(query: String): Boolean {
    val needle = query.trim()
    if (needle.isBlank()) return true
    // Digits only, so "98-76" matches a stored "+91 98765…"; skipped when the query has none,
    // since every phone contains the empty string.
    val phoneDigits = needle.filter(Char::isDigit)
    return listOf(winner, loser).any { side ->
        side.name.contains(needle, ignoreCase = true) ||
            side.students.any { it.contains(needle, ignoreCase = true) } ||
            (phoneDigits.isNotEmpty() && side.phone?.filter(Char::isDigit)?.contains(phoneDigits) == true)
    }
}
