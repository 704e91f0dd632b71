package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.BankDetails
import online.renlenex.app.domain.model.EmployeeSalary
import online.renlenex.app.domain.model.SalaryComponent

/**
 * One staff member's salary: what they have now, plus the editor state.
 */
data class StaffSalaryState(
    val employeeId: Long,
    val loading: Boolean = true,

    val salary: EmployeeSalary? = null,

    val errorMessage: String? = null,

    /** The salary sheet. */
    val editingSalary: Boolean = false,
    val components: List<SalaryComponent> = emptyList(),
    val componentsLoading: Boolean = false,
    /** Amounts being typed, as text. */
    val amounts: Map<Long, String> = emptyMap(),

    /** The bank-details sheet. */
    val editingBank: Boolean = false,
    val bank: BankDetails = BankDetails(),

    val saving: Boolean = false,
    val sheetError: String? = null,
) : UiState {

    /**
     * Active components, plus inactive ones the current salary still has a
     * line for, in display order.
     */
    val editableComponents: List<SalaryComponent>
        get() {
            // With no salary loaded the set is empty, so only active components are offered; a set
            // keeps the membership check cheap per component.
            val held = salary?.lines.orEmpty().map { it.componentId }.toSet()
            // Inactive components a line still uses stay listed so that line remains editable;
            // sortedBy is stable, so equal displayOrder keeps list order.
            return components
                .filter { it.active || it.id in held }
                .sortedBy { it.displayOrder }
        }
}
