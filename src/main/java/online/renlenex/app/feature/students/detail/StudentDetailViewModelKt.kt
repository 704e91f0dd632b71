package online.renlenex.app.feature.students.detail

/**
 * Whether this string is a well-formed money amount (up to 10 digits and up to
 * 2 decimals) that contains a non-zero digit.
 */
internal fun String.isPositiveAmount(): Boolean =
    MONEY_REGEX.matches(this) && any { it in '1'..'9' }

/**
 * matches() needs the whole string: "12" and "0.50" pass; "1.234" and "-5" fail; "0.00" then fails
 * the digit check.
 */
private val MONEY_REGEX = Regex("""\d{1,10}(\.\d{1,2})?""")
