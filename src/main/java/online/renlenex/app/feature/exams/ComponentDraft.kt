package online.renlenex.app.feature.exams

/**
 * One component of the exam design being drafted.
 *
 * [max] is held as typed — "20" a number, "" nothing yet, "twenty" exactly that.
 */
data class ComponentDraft(
    val code: String,
    val name: String,
    val max: String,
)
