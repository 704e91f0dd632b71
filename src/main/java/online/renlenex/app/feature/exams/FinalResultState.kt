package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.ExamSettings
import online.renlenex.app.domain.model.FinalResultSetup
import online.renlenex.app.domain.model.GradeScale

/**
 * UI state for the final result setup. [weights] is exam id → percentage as typed
 * (a string so the field is editable mid-type); [total] aggregates it. Going over 100
 * blocks the save.
 */
data class FinalResultState(
    val loading: Boolean = true,
    val setup: FinalResultSetup? = null,
    /** exam id → weight% string ("" = no weight). */
    val weights: Map<Long, String> = emptyMap(),
    val format: String = "MARKS_GRADE",
    val scaleId: Long? = null,
    val scales: List<GradeScale> = emptyList(),
    /** The institute's pass rule. */
    val passRule: ExamSettings? = null,
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
) : UiState {
    /** Sum of the typed weights; entries that don't parse count as 0. */
    val total: Double get() = weights.values.sumOf { it.toDoubleOrNull() ?: 0.0 }
    /** Only the overallocation case blocks saving. A short total is allowed. */
    val over: Boolean get() = total > 100.0

    /**
     * True when the on-screen setup differs from the saved setup — the result
     * format / scale moved, or any weight changed.
     */
    val dirty: Boolean
        get() {
            // Before the setup loads there is nothing to compare against, so the state is never
            // dirty and saving stays off.
            val s = setup ?: return false
            if (format != s.resultFormat || scaleId != s.gradeScaleId) return true
            // Weights compare as numbers: "50" equals a stored "50.0", and blank or unparseable
            // text equals no stored weight, since both read as 0. Only exams in the saved setup
            // are checked.
            return s.exams.any {
                (weights[it.examId]?.toDoubleOrNull() ?: 0.0) != (it.weightPercent?.toDoubleOrNull() ?: 0.0)
            }
        }

    /** Save is allowed once the setup is dirty, the total sits within 100, and it isn't mid-save. */
    val canSave: Boolean get() = dirty && !over && !saving
}
