package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.BankDetails

/**
 * Amount keeps the raw typed text, not a parsed number. Each sheet opens with an Edit intent and
 * closes with Save or CloseSheet.
 */
sealed interface StaffSalaryIntent : UiIntent {
    /** Starts the load. */
    data object Load : StaffSalaryIntent

    /** Opens the salary sheet. */
    data object EditSalary : StaffSalaryIntent

    /** A component's draft amount changed. */
    data class Amount(val componentId: Long, val value: String) : StaffSalaryIntent

    /** Saves the salary sheet. */
    data object SaveSalary : StaffSalaryIntent

    /** Opens the bank sheet. */
    data object EditBank : StaffSalaryIntent

    /** The bank sheet's fields were edited. */
    data class Bank(val bank: BankDetails) : StaffSalaryIntent

    /** Saves the bank details. */
    data object SaveBank : StaffSalaryIntent

    /** Closes the open sheet. */
    data object CloseSheet : StaffSalaryIntent
}
