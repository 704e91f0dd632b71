/*
 * Holds the subject edit screen's state: the loaded subject, the editable name and code, the class
 * and teacher choices, and the taught class ids and class-to-teacher map next to their saved
 * baselines. Getters derive a sorted class list, whether the edits differ from the saved values,
 * and whether saving is allowed.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

data class SubjectEditState(
    val loading: Boolean = true,
    val subject: Subject? = null,
    val name: String = "",
    val code: String = "",
    val classes: List<SchoolClass> = emptyList(),
    val teachers: List<TeacherChoice> = emptyList(),
    val taught: Set<Long> = emptySet(),
    val teacherOf: Map<Long, Long> = emptyMap(),

    /** What's actually saved — [dirty] compares this against what's shown above. */
    val baseTaught: Set<Long> = emptySet(),
    val baseTeacherOf: Map<Long, Long> = emptyMap(),

    val saving: Boolean = false,
    val error: String? = null,
    val confirmingDelete: Boolean = false,
    val canManage: Boolean = false,
) : UiState {

    /**
     * Recomputed on each read by sorting the classes on their label() through naturalClassOrder.
     */
    val ordered: List<SchoolClass>
        get() = classes.sortedWith(compareBy(naturalClassOrder) { it.label() })

    /** Nothing loaded means nothing to save; teacher assignments only count for classes still taught. */
    val dirty: Boolean
        get() = subject != null && (name.trim() != subject.name || code.trim() != (subject.code ?: "") ||
            taught != baseTaught || teacherOf.filterKeys { it in taught } != baseTeacherOf.filterKeys { it in baseTaught })

    /**
     * A name of only spaces still differs from the stored name and so counts as dirty, but it
     * fails isNotBlank and so blocks saving.
     */
    val canSave: Boolean
        get() = canManage && dirty && name.isNotBlank() && !saving
}
