/*
 * Lists the user actions this fee-plan screen can send as UiIntent cases: editing the academic
 * year or a single cell, adding or removing a column, and saving or discarding changes. Edited
 * values arrive as raw strings, not parsed numbers.
 */
package online.renlenex.app.feature.fees.plan

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule

sealed interface FeePlanIntent : UiIntent {
    data class AcademicYearChanged(val value: String) : FeePlanIntent

    /**
     * Names its cell by the same classId and columnName pair that CellKey holds.
     */
    data class CellChanged(val classId: Long, val columnName: String, val value: String) : FeePlanIntent

    // ── Adding a column ──────────────────────────────────────────────────────────

    /** Opens the new-column dialog. */
    data object AddColumnClicked : FeePlanIntent
    data object AddColumnDismissed : FeePlanIntent

    /**
     * prefillAmount is nullable, so a column can be added without any starting amount.
     */
    data class ColumnAdded(
        val name: String,
        val frequency: BillingFrequency,
        val rule: BillingRule,
        val prefillAmount: String?,
    ) : FeePlanIntent

    // ── Removing a column ────────────────────────────────────────────────────────

    data class RemoveColumnClicked(val name: String) : FeePlanIntent
    data object RemoveColumnDismissed : FeePlanIntent
    /**
     * Carries no column name, unlike RemoveColumnClicked.
     */
    data object RemoveColumnConfirmed : FeePlanIntent

    // ── Saving ───────────────────────────────────────────────────────────────────

    data object SaveClicked : FeePlanIntent
    data object DiscardChanges : FeePlanIntent
}
