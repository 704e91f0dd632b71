package online.renlenex.app.domain.model

/**
 * How one school shows a number on a report card.
 *
 * This only decides how a percentage and a grade are *written*, not what is stored.
 */
object ResultFormat {
    /** The student's own marks, as written: `96/100`. */
    const val MARKS = "MARKS"

    /** The percentage, as written: `96%`. */
    const val PERCENT = "PERCENT"

    /** The grade alone: `A1`. */
    const val GRADE = "GRADE"

    /** Both at once — `96/100 · A1`. */
    const val MARKS_GRADE = "MARKS_GRADE"

    /** The full set. */
    val ALL = listOf(MARKS, PERCENT, GRADE, MARKS_GRADE)

    /** The name a school owner is shown in the format picker. */
    fun label(format: String): String =
        when (format) {
            // MARKS_GRADE and any unrecognised format string fall through to "Marks and grade".
            PERCENT -> "Percentage"
            GRADE -> "Grade"
            MARKS -> "Marks"
            else -> "Marks and grade"
        }

    /** A sample line shown under a [label]. */
    fun example(format: String): String =
        when (format) {
            // Fixed sample text for the picker, not computed from any student's marks.
            PERCENT -> "90% in each subject · overall 83.5%"
            GRADE -> "A2 in each subject · overall A2"
            MARKS -> "72 / 80 in each subject · total 401 / 480"
            else -> "72 / 80 · A2 in each subject"
        }

    /** Whether this format wants a grade shown at all. */
    fun usesGrades(format: String): Boolean = format == GRADE || format == MARKS_GRADE

    /** Whether this format wants a raw `marks/total` shown. */
    fun showsMarks(format: String): Boolean = format == MARKS || format == MARKS_GRADE
}
