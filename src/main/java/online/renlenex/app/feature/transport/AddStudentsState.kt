/*
 * Immutable holder replaced by copies; by default it starts in ByClass mode with empty lists and
 * query, nothing selected and no error.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.Riders
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary

/**
 * Only stopId needs a value; selected holds student ids.
 */
data class AddStudentsState(
    val stopId: Long?,
    val mode: AddMode = AddMode.ByClass,
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val query: String = "",
    val students: List<StudentSummary> = emptyList(),
    val loading: Boolean = false,
    val riders: Riders? = null,
    val selected: Set<Long> = emptySet(),
    val saving: Boolean = false,
    val error: String? = null,
)
