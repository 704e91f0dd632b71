/*
 * Defines the three quick sends with fixed titles and builds the count line shown under each one.
 */
package online.renlenex.app.feature.messaging

/** The three fixed sends the SMS screen offers. */
enum class QuickSendKind(val title: String) {
    Birthdays("Birthday wishes"),
    Absentees("Absent alerts"),
    Defaulters("Fee reminders"),
    ;

    /**
     * Only a count of exactly 1 takes singular wording, so 0 reads as "0 students have".
     */
    fun subtitle(count: Int): String = when (this) {
        Birthdays -> "${count} ${if (count == 1) "student has" else "students have"} a birthday today"
        Absentees -> "${count} ${studentWord(count)} marked absent today"
        Defaulters -> "${count} ${if (count == 1) "parent" else "parents"} with fees outstanding"
    }

    private fun studentWord(count: Int) = if (count == 1) "student" else "students"
}
