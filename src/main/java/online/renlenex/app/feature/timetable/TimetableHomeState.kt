/*
 * Immutable state for the timetable home screen, holding loaded coverage, school-day setup,
 * holidays, the print dialog's selection and the cover-needed list. Derived getters turn nullable
 * data into zero, false or empty fallbacks, so the screen can render before loading finishes.
 * Summary strings join their parts with " · ". Print getters read whichever id set matches
 * printTarget.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CalendarEntry
import online.renlenex.app.domain.model.ClassCoverage
import online.renlenex.app.domain.model.CoverNeededList
import online.renlenex.app.domain.model.TimetableCoverage
import online.renlenex.app.domain.model.WeeklyOffs

data class TimetableHomeState(
    val loading: Boolean = true,
    val coverage: TimetableCoverage? = null,
    val hasSchedule: Boolean = true,
    val canEdit: Boolean = false,
    val errorMessage: String? = null,

    val workingDays: List<Int> = emptyList(),
    val scheduleCount: Int = 0,
    val weeklyOffs: WeeklyOffs? = null,
    val holidays: List<CalendarEntry> = emptyList(),
    val today: String = "",

    val printOpen: Boolean = false,
    val printTarget: PrintTarget = PrintTarget.Classes,
    val printClassIds: Set<Long> = emptySet(),
    val printTeacherIds: Set<Long> = emptySet(),
    val teachers: List<PrintableTeacher> = emptyList(),
    val teachersLoading: Boolean = false,
    val printing: Boolean = false,

    val coverNeeded: CoverNeededList? = null,
    val coverOpen: Boolean = false,
) : UiState {
    val classes: List<ClassCoverage> get() = coverage?.classes ?: emptyList()
    /**
     * Zero while coverage has not loaded.
     */
    val teachingPeriods get() = coverage?.teachingPeriodsPerWeek ?: 0
    val finished get() = coverage?.finishedClasses ?: 0
    val allDone get() = coverage?.complete ?: false

    val openCover: Int get() = coverNeeded?.openPeriods ?: 0
    /**
     * True only when the cover list is loaded and names at least one teacher.
     */
    val hasCoverToday: Boolean get() = (coverNeeded?.teachers ?: emptyList()).isNotEmpty()

    // Periods per week, the working-day range when known, and the number of timing sets.
    val schoolDaySummary: String
        get() = if (!hasSchedule) {
            "Not set up yet — classes can't be timetabled until it is"
        } else buildList {
            add("$teachingPeriods periods a week")
            dayRangeLabel(workingDays)?.let { add(it) }
            // Timing sets are mentioned only when there is more than one: a count of 2 adds "2
            // sets of timings".
            if (scheduleCount > 1) add("$scheduleCount sets of timings")
        }.joinToString(" · ")

    // Holidays that haven't ended yet, ordered by start date so "next" means next.
    val upcomingHolidays: List<CalendarEntry>
        get() = holidays
            .filter { !it.isWorking && it.endDate >= today }
            .sortedBy { it.startDate }

    val holidaySummary: String
        get() {
            val offText = weeklyOffs?.let { weeklyOffLabel(it) } ?: "No weekly off set"
            val parts = mutableListOf(offText)
            val next = upcomingHolidays.firstOrNull()
            when {
                // Tells "no non-working entries at all" apart from "all of them have already
                // ended".
                next == null && holidays.none { !it.isWorking } -> parts += "no holidays added"
                next == null -> parts += "none coming up"
                else -> {
                    // With three upcoming holidays this gives "3 coming up" followed by the
                    // earliest one's name and short date.
                    parts += "${upcomingHolidays.size} coming up"
                    parts += "next ${next.name}, ${shortDate(next.startDate)}"
                }
            }
            return parts.joinToString(" · ")
        }

    /**
     * Counts only the active target's set. The other set keeps its ids when the target switches.
     */
    val printCount: Int get() = if (printTarget == PrintTarget.Classes) printClassIds.size else printTeacherIds.size
    val canRunPrint get() = printCount > 0 && !printing
    val allPrintSelected
        get() = when (printTarget) {
            // Compares sizes only. An empty list never counts as fully selected.
            PrintTarget.Classes -> classes.isNotEmpty() && printClassIds.size == classes.size
            PrintTarget.Teachers -> teachers.isNotEmpty() && printTeacherIds.size == teachers.size
        }
}
