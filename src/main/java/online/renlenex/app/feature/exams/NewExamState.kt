package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

data class NewExamState(
    val step: NewExamStep = NewExamStep.Details,
    val isLoading: Boolean = true,
    val name: String = "",
    val type: String = "UNIT_TEST",
    val startsOn: String = "",
    val endsOn: String = "",
    /** The weight this exam carries, as typed. */
    val weightPercent: String = "",
    val supplementsExamId: Long? = null,
    val replacementRule: String = "CAP_AT_PASS",
    val resittableExams: List<Exam> = emptyList(),
    val classes: List<SchoolClass> = emptyList(),
    val selectedClassIds: Set<Long> = emptySet(),
    val subjects: List<Subject> = emptyList(),
    val papers: List<PaperDraft> = emptyList(),
    val schemes: List<AssessmentScheme> = emptyList(),
    /** Per selected class: the subjects that class actually takes. */
    val taught: Map<Long, Set<Long>> = emptyMap(),
    /** Per selected class: the papers set instead of the default set. */
    val overrides: Map<Long, List<PaperDraft>> = emptyMap(),
    /** Whether the per-class fine-tune step is opened. */
    val showOverrides: Boolean = false,
    val saving: Boolean = false,
    val errorMessage: String? = null,
) : UiState {

    /** Whether the chosen type is one of the resit exam types. */
    val isResit: Boolean get() = type in RESIT_EXAM_TYPES

    /** A resit carries no weight. */
    val showsWeight: Boolean get() = !isResit

    /** Details done: a name, and for a resit the exam it supplements. */
    val canContinue: Boolean get() = name.isNotBlank() && (!isResit || supplementsExamId != null)

    /**
     * What a class is asked for: its own setup if someone has changed it, otherwise the year-wide
     * plan. And only for the subjects it actually takes, when those are known.
     */
    fun papersFor(classId: Long): List<PaperDraft> {
        // An override replaces the plan entirely; an empty override list leaves the class with no
        // papers rather than falling back.
        val inForce = overrides[classId] ?: papers
        val takes = taught[classId].orEmpty()
        // An empty or missing taught set is treated as unknown, so the whole plan applies. With
        // papers for subjects 1, 2 and 3 and taught {1, 3}, the class gets two papers.
        return if (takes.isEmpty()) inForce else inForce.filter { it.subjectId in takes }
    }

    /**
     * True for any stored override, including an empty one.
     */
    fun isOverridden(classId: Long): Boolean = classId in overrides

    /** The scheme the whole plan shares — `null` once the papers set different ones. */
    val commonScheme: AssessmentScheme? get() {
        // No papers and mixed schemes both give null here.
        val only = papers.map { it.schemeId }.distinct().singleOrNull() ?: return null
        // Also null when the shared id matches no loaded scheme.
        return schemes.firstOrNull { it.id == only }
    }

    /** Whether the papers use more than one scheme. */
    val schemesDiffer: Boolean get() = papers.map { it.schemeId }.distinct().size > 1

    /** Sum of the papers' maximum marks; values that don't parse count as zero. */
    val totalMarks: Double get() = papers.sumOf { it.max.toDoubleOrNull() ?: 0.0 }

    /** How many of the selected classes have a plan of their own. */
    val overriddenCount: Int get() = selectedClassIds.count { it in overrides }

    /**
     * Overrides kept for classes that are no longer selected are ignored here.
     */
    val canCreate: Boolean get() =
        canContinue && selectedClassIds.isNotEmpty()
            && papers.isNotEmpty() && papers.all(PaperDraft::isValid)
            // Every selected class's own plan has to be valid too.
            && overrides.filterKeys(selectedClassIds::contains).values.all { it.all(PaperDraft::isValid) }
}
