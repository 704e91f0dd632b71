/*
 * Holds the subject list screen's state, including the inline add form, and works out the visible
 * list from the loaded subjects and the search query.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

/**
 * In shown, a blank query keeps only active subjects. Otherwise the trimmed query is matched
 * against the name or a non-null code; for example, " ma" still finds an inactive "Math".
 */
data class SubjectsState(
    val loading: Boolean = true,
    val subjects: List<Subject> = emptyList(),
    val classes: List<SchoolClass> = emptyList(),
    val query: String = "",
    val error: String? = null,
    val selectedId: Long? = null,
    /** A new subject is being added. */
    val adding: Boolean = false,
    val newName: String = "",
    val creating: Boolean = false,
    val createError: String? = null,
    val canManage: Boolean = false,
) : UiState {
    /** Subjects matching the query; inactive ones show only while searching. */
    val shown: List<Subject>
        get() = subjects
            .filter { it.active || query.isNotBlank() }
            .filter { s ->
                query.isBlank() ||
                    s.name.contains(query.trim(), ignoreCase = true) ||
                    s.code?.contains(query.trim(), ignoreCase = true) == true
            }
}
