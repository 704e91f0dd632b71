package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Board
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamSettings

data class ExamsState(
    val isLoading: Boolean = true,
    val segment: ExamsSegment = ExamsSegment.Exams,
    /** All exams; the filters below narrow this client-side. */
    val exams: List<Exam> = emptyList(),
    val subjectCount: Int = 0,
    val gradeScaleName: String? = null,
    val gradeBandCount: Int = 0,
    val coScholasticScaleName: String? = null,
    val canManage: Boolean = false,
    /** The academic year; blank until loaded. */
    val academicYear: String = "",
    /** The school's exam settings — rank display and the exam board among them. */
    val settings: ExamSettings = ExamSettings(),
    /**
     * Unsaved per-exam weights, keyed by exam id. Renders over the saved value so typing
     * reflects instantly and the running total adds up live.
     */
    val weightDrafts: Map<Long, String> = emptyMap(),
    val query: String = "",
    val filter: ExamFilter = ExamFilter.All,
    /** The exam opened in the marks sheet, if any. */
    val selectedExamId: Long? = null,
    /** Set when the list itself failed to load. */
    val errorMessage: String? = null,
) : UiState {

    /** The weight a row shows: the unsaved draft if there is one, else the saved value. */
    fun shareOf(examId: Long, saved: String?): String? = weightDrafts[examId] ?: saved

    /** An exam whose share is exactly zero. */
    fun countsForNothing(examId: Long, saved: String?): Boolean =
        shareOf(examId, saved)?.trim()?.toDoubleOrNull() == 0.0

    /** Running share across all exams, in whole percents; blank or invalid shares count as zero. */
    val weightTotal: Int
        get() = exams.sumOf { shareOf(it.id, it.weightPercent)?.toDoubleOrNull()?.toInt() ?: 0 }

    /** At least one exam carries a share. */
    val hasWeights: Boolean get() = exams.any { !shareOf(it.id, it.weightPercent).isNullOrBlank() }

    /** Rows to render, in order: exams needing marking first, then latest start date, then newest id. */
    val ordered: List<Exam>
        get() = exams.sortedWith(
            compareByDescending<Exam> { it.needsMarking }
                .thenByDescending { it.startsOn ?: "" }
                .thenByDescending { it.id },
        )

    /**
     * Status filter runs first, then the name search, and both keep the order of `ordered`. So a
     * search never reshuffles rows.
     */
    val visibleExams: List<Exam>
        get() {
            val byStatus = when (filter) {
                ExamFilter.All -> ordered
                ExamFilter.Marking -> ordered.filter { it.needsMarking }
                ExamFilter.Published -> ordered.filter { it.isPublished }
            }
            val q = query.trim()
            // A query of only spaces is treated as no query and returns the status-filtered list
            // unchanged.
            if (q.isEmpty()) return byStatus
            return byStatus.filter { it.name.contains(q, ignoreCase = true) }
        }

    /**
     * This matches visibleExams: a whitespace-only query is blank, so it does not count as
     * filtering.
     */
    val isFiltered: Boolean get() = filter != ExamFilter.All || query.isNotBlank()

    /**
     * Null when nothing is selected, and also when the selected id is no longer among the loaded
     * exams.
     */
    val selectedExam: Exam? get() = exams.firstOrNull { it.id == selectedExamId }

    val showRank: Boolean get() = settings.showRank

    val hasSubjects: Boolean get() = subjectCount > 0

    // ── Summary lines for the board and grading rows ──────
    val boardSubtitle: String
        get() = when {
            // A missing board is checked first, so the branches below only run once a board is
            // set.
            settings.board == null ->
                "Not set — pick one and we'll fill in the rest"
            settings.boardLabel != null ->
                "${Board.label(settings.board)} · ${settings.boardLabel}"
            else -> "${Board.label(settings.board)} · applied"
        }

    val gradingSubtitle: String
        get() = when {
            // Without a grade scale this reads "Marks only", even when a co-scholastic scale name
            // is present.
            gradeScaleName == null -> "Marks only"
            // When both scales are named, the band count is left out of the line.
            coScholasticScaleName != null ->
                "$gradeScaleName + $coScholasticScaleName"
            // Zero bands shows just the scale name rather than "· 0 grades".
            gradeBandCount == 0 -> gradeScaleName
            else -> "$gradeScaleName · $gradeBandCount grades"
        }

    val hasGrading: Boolean get() = gradeScaleName != null

    val hasExams: Boolean get() = exams.isNotEmpty()

    /** Every exam except resits can be weighted. */
    val weightableExams: List<Exam> get() = exams.filter { !it.isResit }

    val hasWeightableExams: Boolean get() = weightableExams.isNotEmpty()

    val hasBoard: Boolean get() = settings.configured

    /** Setup checklist — shown only to managers once loading is done and there are no exams yet. */
    val showChecklist: Boolean get() = canManage && !isLoading && !hasExams
}
