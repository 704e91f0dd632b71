package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.CoverPeriod
import online.renlenex.app.domain.model.PeriodSlot
import online.renlenex.app.domain.model.TeacherPeriod

/** One cell of the week grid. */
data class MyPeriod(
    val slot: PeriodSlot,
    val period: TeacherPeriod?,     // null => no class scheduled in this slot
    val cover: CoverPeriod? = null, // substitution cover for this slot, if any
) {
    val isBreak: Boolean get() = slot.isBreak
    /**
     * A cover alone makes the slot busy, and a break is never free even when empty.
     */
    val isFree: Boolean get() = period == null && cover == null && !slot.isBreak

    /** True when this slot is a cover row rather than a regular assignment. */
    val isCover: Boolean get() = cover != null

    /**
     * A regular period's class name wins over the cover's, and a break shows its label only when
     * neither exists.
     */
    val title: String
        get() = period?.classDisplayName
            ?: cover?.classDisplayName
            ?: if (slot.isBreak) slot.label else "Free"

    val subtitle: String?
        get() = when {
            // Cover rows show "Cover for <teacher> · <subject>".
            cover != null -> listOfNotNull(
                cover.teacherName?.let { "Cover for $it" } ?: "Cover",
                cover.subjectName,
            ).joinToString(" · ")

            period != null -> period.subjectName ?: period.note
            else -> null
        }
}
