package online.renlenex.app.feature.students.promote

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.domain.model.SchoolClass

/**
 * UI state for the year-end promotion flow.
 *
 * @property loadError a load failure to surface, or null.
 * @property fromYear the source academic year.
 * @property toYear the target academic year the students move into.
 * @property yearOptions the academic-year options offered for selection.
 * @property sourceClasses the classes that exist for [fromYear].
 * @property targetClasses the classes offered as move destinations for [toYear].
 * @property selectedSourceClassId the source class whose students are being promoted.
 * @property targetClassId the chosen destination class in [toYear].
 * @property copyFeesOnRoll whether a roll-forward copies fees along with the classes.
 * @property isRollingForward true while the roll-forward is running.
 * @property rollForwardSummary what the last roll-forward did (null before).
 * @property isLoadingStudents true while the selected class's students are being read.
 * @property rows the students of [selectedSourceClassId] with their per-row choices.
 * @property isSubmitting true while the promotion is being submitted.
 * @property formError the on-screen reason a promotion couldn't be done.
 * @property result the last batch outcome (null before any promotion).
 * @property undoingStudentId the student currently being undone, or null.
 * @property undoneStudentIds student ids whose promotion has been undone.
 */
data class PromotionState(
    val isLoading: Boolean = true,
    val loadError: String? = null,

    val fromYear: String = "",
    val toYear: String = "",
    val yearOptions: List<String> = emptyList(),
    val sourceClasses: List<SchoolClass> = emptyList(),
    val targetClasses: List<SchoolClass> = emptyList(),
    val selectedSourceClassId: Long? = null,
    val targetClassId: Long? = null,
    val copyFeesOnRoll: Boolean = true,
    val isRollingForward: Boolean = false,
    val rollForwardSummary: RolledForwardClasses? = null,

    val isLoadingStudents: Boolean = false,
    val rows: List<PromotionRow> = emptyList(),
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val result: PromoteResult? = null,
    val undoingStudentId: Long? = null,
    val undoneStudentIds: Set<Long> = emptySet(),
) : UiState {

    /** True once loading is done and the target year has no classes. False while loading. */
    val targetYearHasNoClasses: Boolean get() = !isLoading && targetClasses.isEmpty()

    /** How many rows are currently included in the batch. */
    val includedCount: Int get() = rows.count { it.included }

    /** How many included rows will be promoted. */
    val promotedCount: Int get() = rows.count { it.included && it.result == PromotionResult.PROMOTED }

    /** How many included rows will be retained. */
    val retainedCount: Int get() = rows.count { it.included && it.result == PromotionResult.RETAINED }

    /** How many included rows will pass out. */
    val passedOutCount: Int get() = rows.count { it.included && it.result == PromotionResult.PASSED_OUT }

    /** True when there are rows and every row is included. */
    val allIncluded: Boolean get() = rows.isNotEmpty() && rows.all { it.included }

    /** The chosen source class, resolved from [sourceClasses]; null when none is picked. */
    val sourceClass: SchoolClass? get() = sourceClasses.firstOrNull { it.id == selectedSourceClassId }
}
