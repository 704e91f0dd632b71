package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.TeacherTimetable

/**
 * The Timetable screen's model.
 *
 * [week] is the loaded week; [teacherId] is null for the teacher's own week and a
 * teacher id when viewing a colleague's. [selectedDay] is the day the week page
 * selects and [dayChosen] whether the user has picked a day.
 */
data class MyWeekState(
    val loading: Boolean = true,
    val week: TeacherTimetable? = null,
    val teacherId: Long? = null,
    val printing: Boolean = false,
    val selectedDay: Int = 1,
    val dayChosen: Boolean = false,
    val errorMessage: String? = null,
) : UiState {

    /** Days that carry anything — periods (real or blank) or cover — so a
     *  working day's blank periods still show. Sorted and without repeats. */
    val workingDays: List<Int>
        get() = ((week?.days?.filter { it.slots.isNotEmpty() }?.map { it.dayOfWeek } ?: emptyList())
            + (week?.periods?.map { it.dayOfWeek } ?: emptyList())
            + (week?.cover?.map { it.dayOfWeek } ?: emptyList()))
            .distinct().sorted()

    /** Today's day of week as the loaded week reports it; 1 when nothing has loaded. */
    val today: Int get() = week?.todayDayOfWeek ?: 1

    /** The default page: today when there is something today, else the week's first
     *  working day. */
    fun startingDay(): Int = if (today in workingDays) today else workingDays.firstOrNull() ?: today

    /**
     * Null until a week has loaded.
     */
    val teacherName: String? get() = week?.teacherName
    /** The week shown is the teacher's own rather than a colleague's. */
    val isOwn: Boolean get() = teacherId == null
    /** There is something on the page to put on paper. */
    val canPrint: Boolean get() = week != null && periodCount > 0 && !printing

    /**
     * Counts the teacher's own periods only, not cover, so a week holding only cover gives 0 here
     * and cannot be printed.
     */
    val periodCount: Int get() = week?.periods?.size ?: 0
    /**
     * Kept apart from periodCount; hasNoPeriods needs both to be zero.
     */
    val coverCount: Int get() = week?.cover?.size ?: 0
    /**
     * Free rows are counted only on working days, so a day with no periods or cover adds nothing;
     * before a load the total is 0.
     */
    val freeCount: Int get() = workingDays.sumOf { day -> rowsOf(day).count { it.isFree } }

    /** Nothing this week at all: no periods and no cover. */
    val hasNoPeriods: Boolean get() = week != null && periodCount == 0 && coverCount == 0

    /** The week has loaded but no day carries anything. */
    val hasNoSchedule: Boolean get() = week != null && workingDays.isEmpty()

    /** Number of the teacher's own periods on [day]. */
    fun teachingCountOf(day: Int): Int =
        week?.periods?.count { it.dayOfWeek == day } ?: 0

    /**
     * An empty list until a week has loaded.
     */
    fun rowsOf(day: Int): List<MyPeriod> = (week ?: return emptyList()).dayRows(day)
}
