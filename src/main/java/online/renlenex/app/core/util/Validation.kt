package online.renlenex.app.core.util

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

// Lenient, pure-Kotlin form validation. Problems are reported in plain words,
// never technical jargon.

/**
 * Lenient email check: one `@`, a non-empty local part, a dotted domain whose
 * TLD is at least two letters, no spaces, no consecutive dots, no leading or
 * trailing dot on the local part. Not fully RFC 5322 — good enough to catch
 * typos without rejecting valid addresses.
 */
fun isValidEmail(value: String): Boolean {
    val email = value.trim()
    if (email.isEmpty() || email.length > MAX_EMAIL_LENGTH) return false
    // The local-part class allows dots freely, so doubled dots are rejected here.
    if (email.contains("..")) return false
    if (!EMAIL_PATTERN.matches(email)) return false
    // Neither side of the pattern allows '@', so exactly one exists and this is the whole local
    // part.
    val local = email.substringBefore('@')
    return !local.startsWith('.') && !local.endsWith('.')
}

/** Human problem with an email, or null if it reads fine (blank is fine — the field is optional). */
fun emailError(value: String): String? = when {
    // Whitespace-only input is treated as empty, not as an error.
    value.isBlank() -> null
    !isValidEmail(value) -> "Enter a valid email address"
    else -> null
}

/**
 * Problem with a mobile-ish phone number, or null when it looks fine.
 *
 * Accepts digits plus the separators people actually type: spaces, dashes,
 * parentheses, and a leading `+`. A valid number has 10–15 digits (E.164 cap);
 * anything else becomes a friendly prompt.
 */
fun phoneError(value: String): String? {
    val raw = value.trim()
    if (raw.isEmpty()) return null
    // Only one leading '+' is removed; any other '+' fails the separator check.
    val body = raw.removePrefix("+")
    // Only digits and the separators people type. Separators are ignored when
    // counting, so "(212) 555-1234" counts as 10 digits.
    val invalid = body.any { !it.isDigit() && it !in PHONE_SEPARATORS }
    if (invalid) return "Enter digits only"
    // "+91 98765-43210" counts 12 digits and passes.
    val digits = body.count { it.isDigit() }
    return when {
        digits < MIN_PHONE_DIGITS -> "Enter a 10-digit mobile number"
        digits > MAX_PHONE_DIGITS -> "That's more than 15 digits"
        else -> null
    }
}

/**
 * Problem with a date of birth (`yyyy-MM-dd`), or null when it looks fine.
 * Blank is fine — the field is optional.
 */
@OptIn(ExperimentalTime::class)
fun dobError(value: String): String? {
    val raw = value.trim()
    if (raw.isEmpty()) return null
    // Any parse failure, wrong shape or an impossible date like 2023-02-30, gets the format hint.
    val date = runCatching { LocalDate.parse(raw) }.getOrNull()
        ?: return DATE_FORMAT_HINT
    // Today comes from the device's time zone, so a birth date of today passes and tomorrow fails.
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    return when {
        date > today -> "Date of birth can't be in the future"
        date.year < EARLIEST_BIRTH_YEAR -> "Check the year — that's before 1900"
        else -> null
    }
}

/**
 * Problem with a local date field (`yyyy-MM-dd`), or null when it looks fine (or is blank —
 * caller decides whether blank is allowed). Only checks that the value parses.
 */
fun dateFormatError(value: String): String? {
    val raw = value.trim()
    if (raw.isEmpty()) return null
    // Same parse as dobError, without range checks.
    return if (runCatching { LocalDate.parse(raw) }.getOrNull() == null) DATE_FORMAT_HINT else null
}

// 254 is the practical max length for an address (RFC 5321 path limit).
private const val MAX_EMAIL_LENGTH = 254

/** Minimum digits for a plausible mobile number. */
private const val MIN_PHONE_DIGITS = 10

/** E.164 allows at most 15 digits (country code + number). */
private const val MAX_PHONE_DIGITS = 15

private const val EARLIEST_BIRTH_YEAR = 1900

private const val DATE_FORMAT_HINT = "Use yyyy-MM-dd format"

/** Separators tolerated in a typed phone number — ignored when counting digits. */
private const val PHONE_SEPARATORS = " -()"

private val EMAIL_PATTERN =
    Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
