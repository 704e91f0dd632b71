package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.Subject

/**
 * State for the exam papers editor: one [PaperDraft] per subject, plus the
 * snapshot of components taken when the papers were loaded.
 */
data class ExamPapersState(
    val isLoading: Boolean = true,
    val className: String = "",
    val subjects: List<Subject> = emptyList(),
    val papers: List<PaperDraft> = emptyList(),
    val schemes: List<AssessmentScheme> = emptyList(),
    /** Components per subject id as originally loaded; empty when there is nothing to compare against. */
    val original: Map<Long, List<ComponentDraft>> = emptyMap(),
    val saving: Boolean = false,
    val errorMessage: String? = null,
    val wasReady: Boolean = false,
) : UiState {
    /** A subject with no entry in a non-empty [original]. */
    fun isNew(subjectId: Long): Boolean = original.isNotEmpty() && subjectId !in original

    /**
     * Whether Save may run: at least one paper, and every paper's max parses
     * above zero, its pass parses and does not exceed max, and it has no
     * split problem.
     */
    val canSave: Boolean
        get() = papers.isNotEmpty() && papers.all { p ->
            val max = p.max.toDoubleOrNull()
            // Blank or non-numeric text parses to null, which blocks Save rather than counting as
            // zero.
            val pass = p.pass.toDoubleOrNull()
            // Pass has no lower bound here, only the cap at max: max "100" with pass "40" passes,
            // pass "120" fails. A max of "0" also fails.
            max != null && max > 0 && pass != null && pass <= max && p.splitProblem == null
        }

    /** True when any paper is split into components. */
    val anySplit: Boolean get() = papers.any { it.components.isNotEmpty() }
}
