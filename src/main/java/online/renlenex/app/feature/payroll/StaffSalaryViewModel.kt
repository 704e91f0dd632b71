/*
 * Drives a staff member's salary screen: it loads the employee's salary when created and lets the
 * user edit component amounts or bank details in a sheet, then saves them through the payroll
 * repository. UI intents go through onIntent, which either updates state directly or calls load,
 * openSalary, saveSalary or saveBank. Both save paths check their input and then share save, which
 * sets the saving flag, stores the returned salary, notifies data changes and emits a Saved
 * effect. While saving is set, the sheet can't be closed and a second salary save is ignored.
 */
package online.renlenex.app.feature.payroll

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BankDetails
import online.renlenex.app.domain.model.EmployeeSalary
import online.renlenex.app.domain.repository.PayrollRepository

/**
 * employeeId seeds the initial state and is passed to every repository call below.
 */
class StaffSalaryViewModel(
    private val employeeId: Long,
    private val payrollRepository: PayrollRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StaffSalaryState, StaffSalaryIntent, StaffSalaryEffect>(
    StaffSalaryState(employeeId),
) {

    /**
     * Loading starts as soon as the view model is built, so the screen needs no initial Load
     * intent.
     */
    init {
        load()
    }

    override fun onIntent(intent: StaffSalaryIntent) {
        when (intent) {
            StaffSalaryIntent.Load -> load()
            StaffSalaryIntent.EditSalary -> openSalary()
            is StaffSalaryIntent.Amount -> setState {
                copy(
                    amounts = amounts + (intent.componentId to intent.value.filter { it.isDigit() || it == '.' }),
                    sheetError = null,
                )
            }
            StaffSalaryIntent.SaveSalary -> saveSalary()
            StaffSalaryIntent.EditBank -> setState {
                // The bank form starts from the saved details, or from an empty BankDetails when
                // no salary has loaded.
                copy(editingBank = true, bank = salary?.bank ?: BankDetails(), sheetError = null)
            }
            is StaffSalaryIntent.Bank -> setState { copy(bank = intent.bank, sheetError = null) }
            StaffSalaryIntent.SaveBank -> saveBank()
            // Ignored while a save is running, so the sheet stays open until save sets saving back
            // to false.
            StaffSalaryIntent.CloseSheet -> if (!currentState.saving) {
                setState { copy(editingSalary = false, editingBank = false, sheetError = null) }
            }
        }
    }

    private fun load() {
        // On failure only errorMessage is set, so any salary shown before a reload stays in state.
        setState { copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = payrollRepository.salary(employeeId)) {
                is AppResult.Success ->
                    setState { copy(loading = false, salary = result.data) }
                is AppResult.Failure ->
                    setState { copy(loading = false, errorMessage = result.error.message ?: "Couldn't load the salary") }
            }
        }
    }

    private fun openSalary() {
        // Prefills the form from the saved lines; removeSuffix turns "15000.00" into "15000" but
        // leaves "15000.50" unchanged.
        val existing = currentState.salary?.lines.orEmpty()
        setState {
            copy(
                editingSalary = true,
                componentsLoading = true,
                amounts = existing.associate { line ->
                    line.componentId to line.amount.removeSuffix(".00")
                },
                sheetError = null,
            )
        }
        viewModelScope.launch {
            // Components are requested for the loaded salary's campus; campusId is null if no
            // salary has loaded yet.
            when (val result = payrollRepository.components(currentState.salary?.campusId)) {
                is AppResult.Success -> setState { copy(components = result.data, componentsLoading = false) }
                is AppResult.Failure -> setState {
                    copy(componentsLoading = false, sheetError = result.error.message ?: "Couldn't load salary components")
                }
            }
        }
    }

    private fun saveSalary() {
        val current = currentState
        if (current.saving) return
        // Nothing to save until the components have loaded.
        if (current.componentsLoading || current.editableComponents.isEmpty()) return
        // Amounts typed for components that aren't editable are ignored, and blank entries are
        // dropped.
        val entered = current.editableComponents.associate { it.id to (current.amounts[it.id]?.trim().orEmpty()) }
            .filterValues { it.isNotEmpty() }
        if (entered.any { it.value.toDoubleOrNull() == null }) {
            setState { copy(sheetError = "Amounts must be numbers") }
            return
        }
        // Zero or negative values aren't sent: {basic: "20000", hra: "0"} saves only basic.
        val amounts = entered.filterValues { it.toDouble() > 0.0 }
        // Basic is always required: the monthly deduction for unpaid days is worked out from it.
        val basic = current.editableComponents.firstOrNull { it.isBasic }
        // A basic of "0" also ends up here, because the filter above removed it.
        if (basic != null && amounts[basic.id] == null) {
            setState { copy(sheetError = "Enter ${basic.name}. Loss of pay is worked out from it.") }
            return
        }

        save {
            payrollRepository.setSalary(employeeId, amounts)
        }
    }

    private fun saveBank() {
        val bank = currentState.bank
        // The value is uppercased before matching, so a lowercase code passes if it is otherwise
        // valid.
        val ifsc = bank.ifsc?.trim()?.uppercase().orEmpty()
        if (ifsc.isNotEmpty() && !IFSC.matches(ifsc)) {
            setState { copy(sheetError = "IFSC is 11 characters, like PUNB0123400") }
            return
        }
        // Blank fields become null, and the account number keeps only digits, dropping spaces or
        // dashes.
        val clean = BankDetails(
            accountName = bank.accountName?.trim()?.takeIf { it.isNotEmpty() },
            accountNumber = bank.accountNumber?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() },
            ifsc = ifsc.takeIf { it.isNotEmpty() },
            bankName = bank.bankName?.trim()?.takeIf { it.isNotEmpty() },
            upiId = bank.upiId?.trim()?.takeIf { it.isNotEmpty() },
        )
        save {
            payrollRepository.setBank(employeeId, clean)
        }
    }

    private fun save(block: suspend () -> AppResult<EmployeeSalary>) {
        setState { copy(saving = true, sheetError = null) }
        viewModelScope.launch {
            when (val result = block()) {
                is AppResult.Success -> {
                    // Read before the copy below clears editingBank; reading it afterwards would
                    // always give false and report a salary save.
                    val wasBank = currentState.editingBank
                    setState {
                        copy(
                            salary = result.data,
                            editingSalary = false,
                            editingBank = false,
                            saving = false,
                        )
                    }
                    // Payroll always changes; staff only when the salary itself was saved.
                    dataChanges.notifyPayrollChanged()
                    if (!wasBank) dataChanges.notifyStaffChanged()
                    sendEffect(
                        StaffSalaryEffect.Saved(
                            if (wasBank) "Bank details saved" else "Salary saved. It applies from the next month you prepare.",
                        ),
                    )
                }
                is AppResult.Failure ->
                    setState { copy(saving = false, sheetError = result.error.message ?: "Couldn't save") }
            }
        }
    }

    private companion object {
        /**
         * Four letters, a literal 0, then six letters or digits: 11 characters in all.
         */
        val IFSC = Regex("""^[A-Z]{4}0[A-Z0-9]{6}$""")
    }
}
