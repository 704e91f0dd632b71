/*
 * Closed set of inputs for the non-payers feature: loading, sort and class-filter changes,
 * per-student or bulk selection, then sending, split into a request followed by dismissal or
 * confirmation.
 */
package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.NonPayerSort

sealed interface NonPayersIntent : UiIntent {
    data object Load : NonPayersIntent

    data class SortChanged(val sort: NonPayerSort) : NonPayersIntent
    /**
     * The class id is nullable, so the filter can also be set with no class.
     */
    data class ClassFilterChanged(val classId: Long?) : NonPayersIntent

    data class ToggleStudent(val studentId: Long) : NonPayersIntent
    data class SelectAll(val selected: Boolean) : NonPayersIntent

    data object SendRequested : NonPayersIntent

    data object SendDismissed : NonPayersIntent

    data object SendConfirmed : NonPayersIntent
}
