/*
 * Holds the homework Today screen state and rebuilds its rows each time rows is read. The rows
 * come from diaryFor for today's date, the options and the entries. A class-teacher class becomes
 * one summary row. Any other class gives a row for each posted subject, plus a row for each
 * unposted one while the day is open.
 */
package online.renlenex.app.feature.homework

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkOptions

data class HomeworkTodayState(
    val options: HomeworkOptions = HomeworkOptions.Empty,
    val entries: List<Homework> = emptyList(),
    val closedToday: Boolean = false,
    val loaded: Boolean = false,
) : UiState {

    /** The Today rows for every class in today's diary. */
    val rows: List<TodayRow>
        get() {
            // Until loading finishes there are no rows, so defaults or half-filled data never
            // show.
            if (!loaded) return emptyList()
            val today = options.today
            return diaryFor(today, options, entries).flatMap { day ->
                val option = options.classes.firstOrNull { it.classId == day.classId }
                // Progress counts distinct subject ids, so two entries for one subject count once:
                // 3 of 3 gives "All set".
                if (day.isClassTeacher) {
                    // Without a matching class option, the total is inferred from what the diary
                    // holds, e.g. 2 posted subjects plus 1 not posted gives 3.
                    val total = option?.subjects?.size
                        ?: (day.entries.map { it.subjectId }.distinct().size + day.notPosted.size)
                    val posted = day.entries.map { it.subjectId }.distinct()
                    val names = day.entries.map { it.subjectName }.distinct()
                    // After closing, a class with nothing posted is dropped entirely.
                    if (closedToday && posted.isEmpty()) return@flatMap emptyList()
                    listOf(
                        TodayRow(
                            day.className,
                            if (names.isEmpty()) "Nothing posted yet" else "${names.joinToString(", ")} posted",
                            if (posted.size >= total) "All set" else "${posted.size} of $total",
                            posted.size >= total,
                        )
                    )
                } else {
                    val posted = day.entries
                        .map { TodayRow("${day.className} ${it.subjectName}", "Posted", "Done", true) }
                        .distinctBy { it.title }
                    val owed = if (closedToday) emptyList() else day.notPosted
                        .map { TodayRow("${day.className} ${it.name}", "Not posted yet", "To post", false) }
                    posted + owed
                }
            }
        }
}
