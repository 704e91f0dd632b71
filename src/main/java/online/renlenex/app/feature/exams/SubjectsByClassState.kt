package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

/**
 * Everything the *Subjects-by-class mapping* screen needs to render.
 *
 * The data is a matrix: [classes] are its rows, [subjects] its columns. [selected]
 * is the set the admin is building — [saved] being what is already stored. The
 * derived helpers report which classes differ, so the Save action knows what is new.
 */
data class SubjectsByClassState(
    val isLoading: Boolean = true,
    /** The rows — every class in the institute. */
    val classes: List<SchoolClass> = emptyList(),
    /** The columns — every subject in the institute. */
    val subjects: List<Subject> = emptyList(),
    /** classId → subjectIds currently ON (includes unsaved edits). */
    val selected: Map<Long, Set<Long>> = emptyMap(),
    /** classId → subjectIds as stored — the Save diff's truth. */
    val saved: Map<Long, Set<Long>> = emptyMap(),
    /** classId → (subjectId → teacher id). */
    val teachers: Map<Long, Map<Long, Long>> = emptyMap(),
    /** The expanded class row; null = none. */
    val expandedClassId: Long? = null,
    val saving: Boolean = false,
    val savedNote: String? = null,
    val errorMessage: String? = null,
) : UiState {

    /** The subject ids switched on for [classId]. */
    fun subjectsOf(classId: Long): Set<Long> = selected[classId].orEmpty()

    /** True when [subjectId] is on for [classId]. */
    fun isOn(classId: Long, subjectId: Long): Boolean =
        subjectId in subjectsOf(classId)

    /** Classes whose selection differs from what is stored — exactly what Save rewrites. */
    val changedClassIds: Set<Long>
        get() = classes.map { it.id }
            .filter { subjectsOf(it) != saved[it].orEmpty() }
            .toSet()

    /**
     * True when at least one listed class differs from what is stored. A class missing from saved
     * compares as an empty set, so an unsaved class with nothing switched on does not count.
     * Entries in selected for ids not in classes are never checked. For example, selected {1: {4}}
     * with saved {} gives changed {1}, so this is true. It is recomputed on every read by walking
     * all classes.
     */
    val hasChanges: Boolean get() = changedClassIds.isNotEmpty()

    /** True when every class row has this subject — lights the subject's column header switch. */
    fun onForAllClasses(subjectId: Long): Boolean =
        classes.isNotEmpty() && classes.all { isOn(it.id, subjectId) }

    /** True when the grid has rows but not a single cell is mapped. */
    val nothingMapped: Boolean
        get() = !isLoading && classes.isNotEmpty() && classes.all { subjectsOf(it.id).isEmpty() }
}
