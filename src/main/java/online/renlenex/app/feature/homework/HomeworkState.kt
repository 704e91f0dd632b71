package online.renlenex.app.feature.homework

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkOptions

/**
 * State for the Homework screen — the teacher diary.
 *
 * [day] is the focused date. [diary] renders that one day per class. [wideDays] is the focused day
 * plus the two before it.
 */
data class HomeworkState(
    val loading: Boolean = true,
    /** The teacher's assigned classes/subjects. */
    val options: HomeworkOptions = HomeworkOptions.Empty,
    /** Today's date; null before the first load. */
    val today: LocalDate? = null,
    /** The focused date; null until it is set. */
    val day: LocalDate? = null,
    val entries: List<Homework> = emptyList(),
    /** The selected class; [selectedClass] falls back to the first. */
    val selectedClassId: Long? = null,
    val editor: HomeworkDraft? = null,
    val viewer: PhotoViewerState? = null,
    val error: String? = null,
) : UiState {
    /** The single-day diary section per class for [day]; empty while [day] is unset. */
    val diary: List<ClassDiary>
        get() = day?.let { diaryFor(it.toString(), options, entries, includeOwed = it == today) } ?: emptyList()

    /** The three-day picker window — [day] plus the two days before it. */
    val wideDays: List<LocalDate>
        get() = day?.let { d -> (WIDE_DAYS - 1 downTo 0).map { d.plus(-it, DateTimeUnit.DAY) } } ?: emptyList()

    /** The class being selected, falling back to the first assigned class. */
    val selectedClass: HomeworkClassOption?
        get() = options.classes.firstOrNull { it.classId == selectedClassId } ?: options.classes.firstOrNull()

    /** Loading has finished and the teacher has no assigned classes. */
    val nothingToTeach: Boolean get() = !loading && options.classes.isEmpty()

    /**
     * WIDE_DAYS drives wideDays, which counts from WIDE_DAYS - 1 down to 0 and subtracts each
     * offset from day. The list therefore runs oldest first and always ends on day itself. With
     * day the 10th it gives the 8th, 9th and 10th. A value of 1 leaves only day, and 0 gives an
     * empty list.
     */
    companion object {
        /** The picker shows the focused day and the two before it. */
        const val WIDE_DAYS: Int = 3
    }
}
