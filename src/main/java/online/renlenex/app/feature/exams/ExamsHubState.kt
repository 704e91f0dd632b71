/*
 * Immutable screen state for the exams hub, holding the fetched exams, final-result setup,
 * settings, error text, manage permission and selected academic year; the `ordered` property
 * derives the visible list from `exams` and `year` on every read.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.ExamStage
import online.renlenex.app.domain.model.FinalResultSetup

/**
 * Within each published group, `ordered` sorts by descending id, so unpublished ids 4 and 5 plus
 * published id 7 come out as 5, 4, 7.
 */
data class ExamsHubState(
    val loading: Boolean = true,
    val exams: List<Exam> = emptyList(),
    val `final`: FinalResultSetup? = null,
    val settings: ExamSettings? = null,
    val error: String? = null,
    val canManage: Boolean = false,
    val year: String = currentAcademicYear(),
) : UiState {
    /** The current year's non-resit exams, with published results last. */
    val ordered: List<Exam>
        get() = exams
            .filter { it.academicYear == year && !it.isResit }
            .sortedWith(compareBy<Exam> { it.stage == ExamStage.PUBLISHED }.thenByDescending { it.id })
}
