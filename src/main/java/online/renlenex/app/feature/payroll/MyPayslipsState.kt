package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.MyPayslip

/**
 * An employee's own payslips. [opening] holds the line id of the payslip
 * currently being opened, or null when none is.
 */
data class MyPayslipsState(
    val loading: Boolean = true,
    val payslips: List<MyPayslip> = emptyList(),
    val errorMessage: String? = null,
    val opening: Long? = null,
) : UiState
