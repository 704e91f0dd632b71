package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BellSchedule
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.ClassTimetable
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.TimetableCellInput
import online.renlenex.app.domain.model.timetableCellKey

data class ClassTimetableState(
    val loading: Boolean = true,
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val timetable: ClassTimetable? = null,
    val subjects: List<ClassSubject> = emptyList(),
    val selectedDay: Int = 1,
    val pairStartDay: Int = 1,
    val editing: Boolean = false,
    /** Cell drafts, keyed by slot id. */
    val drafts: Map<Long, CellDraft> = emptyMap(),
    val editingSlotId: Long? = null,
    val teacherChoices: TeacherChoices? = null,
    /** Target days chosen for "copy to days". */
    val copyDays: Set<Int> = emptySet(),
    /** Target day → what already occupies it at the editing slot. */
    val copyBusy: Map<Int, String> = emptyMap(),
    val copyBusyLoading: Boolean = false,
    val saving: Boolean = false,
    /** Clash labels keyed by [timetableCellKey] of day and position. */
    val clashes: Map<String, String> = emptyMap(),
    val clashMessage: String? = null,
    val errorMessage: String? = null,
    val canEdit: Boolean = false,
    val schedules: List<BellSchedule> = emptyList(),
    val pendingScheduleId: Long? = null,
    val pendingScheduleIsDefault: Boolean = false,
    val movingSchedule: Boolean = false,
    val printing: Boolean = false,
) : UiState {
    val selectedClass: SchoolClass? get() = classes.firstOrNull { it.id == classId }

    /**
     * Blocked while editing and while a print is already running.
     */
    val canPrint: Boolean get() = !editing && hasSchedule && timetable != null && !printing

    val workingDays: List<Int> get() = timetable?.workingDays.orEmpty()

    /** The timetable has at least one working day. */
    val hasSchedule: Boolean get() = workingDays.isNotEmpty()

    /** Nothing was saved yet and nothing is being edited. */
    fun isUntouched(): Boolean = hasSchedule && timetable?.entries.orEmpty().isEmpty() && !editing

    fun slotsOf(day: Int): List<PeriodSlot> = timetable?.day(day)?.slots.orEmpty()

    fun slotById(slotId: Long): PeriodSlot? =
        timetable?.days.orEmpty().flatMap { it.slots }.find { it.id == slotId }

    /**
     * The slots one cell's period maps to on every other working day, or null when
     * there is nothing to copy to. Days where the slot is missing or a break
     * are not offered.
     */
    fun copyToDays(): CopyToDays? {
        val slotId = editingSlotId ?: return null
        // An unknown slot or a break cell leaves nothing to copy.
        val source = slotById(slotId)?.takeIf { !it.isBreak } ?: return null
        // Targets are matched by period position, since each day has its own slot ids. The source
        // day is skipped, and days whose slot at that position is missing or a break drop out.
        val targets = workingDays
            .filter { it != source.dayOfWeek }
            .mapNotNull { day ->
                val slot = slotsOf(day).find { it.position == source.position && !it.isBreak }
                // A day with no entry in copyBusy gives a null occupant.
                slot?.let { CopyTarget(day, it.id, copyBusy[day]) }
            }
        // Null rather than an offer with nothing in it.
        return CopyToDays(slotId, targets, copyDays, copyBusyLoading).takeIf { !it.isEmpty }
    }

    /** The edit state of [slotId] — the draft while editing, the saved row otherwise. */
    fun cell(slotId: Long): CellDraft? =
        if (editing) {
            // An emptied draft reads as no cell, the same as a slot with nothing saved.
            drafts[slotId]?.takeIf { !it.isEmpty }
        } else {
            val entry = timetable?.bySlot?.get(slotId) ?: return null
            CellDraft(entry.subjectId, entry.subjectName, entry.teacherId, entry.teacherName, entry.note)
        }

    /** Slots whose submitted cell differs from what is saved; a clear counts. */
    val changedSlotIds: Set<Long>
        get() {
            val saved = timetable?.bySlot.orEmpty()
            // Both key sets are scanned so that a saved row whose draft was removed or emptied
            // still counts as a change, as a clear. An empty draft compares as no draft, and a
            // null note equals an empty one.
            return (drafts.keys + saved.keys).filter { slotId ->
                val draft = drafts[slotId]?.takeIf { !it.isEmpty }
                val row = saved[slotId]
                draft?.subjectId != row?.subjectId ||
                    draft?.teacherId != row?.teacherId ||
                    (draft?.note.orEmpty() != (row?.note.orEmpty()))
            }.toSet()
        }

    /**
     * Drafts only count while editing, so leftover drafts never report unsaved changes.
     */
    val changeCount: Int get() = if (editing) changedSlotIds.size else 0

    val hasUnsavedChanges: Boolean get() = changeCount > 0

    fun clashOf(day: Int, position: Int): String? =
        clashes[timetableCellKey(day, position)]

    /** Non-empty drafts as cell inputs; a blank note posts as no note. */
    fun submission(): List<TimetableCellInput> = drafts
        .filterValues { !it.isEmpty }
        .map { (slotId, draft) ->
            TimetableCellInput(
                periodSlotId = slotId,
                subjectId = draft.subjectId,
                teacherId = draft.teacherId,
                note = draft.note?.trim()?.takeIf { it.isNotBlank() },
            )
        }
}
