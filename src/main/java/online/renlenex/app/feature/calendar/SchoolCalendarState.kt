package online.renlenex.app.feature.calendar

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CalendarEntry
import online.renlenex.app.domain.model.SchoolCalendar
import online.renlenex.app.domain.model.WeeklyOff
import online.renlenex.app.domain.model.WeeklyOffs

/**
 * All of the Calendar screen's state, immutable: the weekly [draft], the current month [preview],
 * and an exceptions [entry][editing] form. [pattern] derives the effective weekly pattern the rest
 * of the screen works from.
 */
data class SchoolCalendarState(
    val loading: Boolean = true,
    /** Applying the weekly pattern. Separate from [savingEntry]. */
    val savingPattern: Boolean = false,
    val canEdit: Boolean = false,
    /** The saved pattern, as loaded. */
    val weekly: WeeklyOffs = WeeklyOffs(),
    /** Weekly offs being edited; unsaved changes while it differs from [weekly]'s offs. */
    val draft: List<WeeklyOff> = emptyList(),
    /** Suggested weekly offs were dismissed for this session. */
    val seedDismissed: Boolean = false,
    val entries: List<CalendarEntry> = emptyList(),
    val previewMonth: LocalDate = firstOfThisMonth(),
    val preview: SchoolCalendar = SchoolCalendar.Empty,
    val previewLoaded: Boolean = false,
    val editing: EntryDraft? = null,
    val savingEntry: Boolean = false,
    val deleting: Boolean = false,
    val fieldErrors: Map<String, String> = emptyMap(),
    val errorMessage: String? = null,
) : UiState {
    /**
     * Recomputed on every read, so unsaved draft edits show up here before they are saved. The
     * draft is passed positionally to copy, so it takes the place of the first constructor
     * property of WeeklyOffs, and every other property keeps the value from the loaded pattern.
     * Reordering that constructor would change which property the draft replaces.
     */
    val pattern: WeeklyOffs get() = weekly.copy(draft)

    /** Compares draft and saved offs regardless of order. */
    val patternChanged: Boolean
        get() = draft.sortedWith(compareBy<WeeklyOff>({ it.dayOfWeek }, { it.weekOfMonth ?: 0 })) !=
            weekly.offs.sortedWith(compareBy<WeeklyOff>({ it.dayOfWeek }, { it.weekOfMonth ?: 0 }))

    /** Suggestions are offered only to editors, while not dismissed and with no pending changes. */
    val seedDays: List<Int>
        get() =
            if (canEdit && !seedDismissed && !patternChanged) weekly.suggestedDaysOff
            else emptyList()
}
