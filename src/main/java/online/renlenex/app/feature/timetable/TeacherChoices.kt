package online.renlenex.app.feature.timetable

import online.renlenex.app.domain.model.BusyTeacher
import online.renlenex.app.domain.model.FreeTeacher

/** The free + busy teacher lists for one slot. */
data class TeacherChoices(
    val slotId: Long,
    val loading: Boolean = false,
    val free: List<FreeTeacher> = emptyList(),
    val busy: List<BusyTeacher> = emptyList(),
) {
    /** Where this teacher is held during the slot, or null if they're free. */
    fun heldBy(teacherId: Long): String? = busy.firstOrNull { it.teacherId == teacherId }?.classDisplayName
}
