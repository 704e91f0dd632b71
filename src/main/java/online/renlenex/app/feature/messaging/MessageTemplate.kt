/*
 * Predefined message texts, each with a short label and a body containing angle-bracket
 * placeholders to fill in; matching maps a body back to its template.
 */
package online.renlenex.app.feature.messaging

/** Message templates: a short label and a body with <placeholder> fields. */
enum class MessageTemplate(val label: String, val body: String) {
    Holiday("Holiday", "School will remain closed on <date> for <occasion>. Classes resume as usual on <date>."),
    Meeting("PTM", "A parent-teacher meeting is scheduled on <date> from <time>. Parents are requested to attend."),
    Exam("Exam", "<exam> examinations begin on <date>. The timetable has been shared with students. Please ensure your ward attends all papers."),
    Event("Event", "<event> will be held on <date> at <time> in the school premises. Parents are cordially invited."),
    EarlyClosing("Early closing", "School will close early at <time> on <date>. Kindly arrange to collect your ward on time.");

    companion object {
        /**
         * Compares the whole body exactly, so once any placeholder has been filled in the result
         * is null.
         */
        fun matching(body: String): MessageTemplate? = entries.firstOrNull { it.body == body }
    }
}
