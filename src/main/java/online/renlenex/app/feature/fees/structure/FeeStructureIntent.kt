/*
 * Lists the actions a fee structure screen can send: reload, change the academic year, add, remove
 * or edit fee heads by list position, and submit.
 */
package online.renlenex.app.feature.fees.structure

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BillingFrequency

sealed interface FeeStructureIntent : UiIntent {
    data object Load : FeeStructureIntent
    data class AcademicYearChanged(val value: String) : FeeStructureIntent
    data object AddHead : FeeStructureIntent
    /**
     * Indexes are positions in the state's heads list; an index that matches no row changes
     * nothing.
     */
    data class RemoveHead(val index: Int) : FeeStructureIntent
    data class HeadNameChanged(val index: Int, val value: String) : FeeStructureIntent
    data class HeadAmountChanged(val index: Int, val value: String) : FeeStructureIntent
    data class HeadFrequencyChanged(val index: Int, val value: BillingFrequency) : FeeStructureIntent
    data object Submit : FeeStructureIntent
}
