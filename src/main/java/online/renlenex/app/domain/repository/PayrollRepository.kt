package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BankDetails
import online.renlenex.app.domain.model.EmployeeSalary
import online.renlenex.app.domain.model.ManualItem
import online.renlenex.app.domain.model.PayrollOverview
import online.renlenex.app.domain.model.SalaryComponent
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.SalaryRun
import online.renlenex.app.domain.model.SalaryRunSummary

/**
 * Boundary for the payroll surface — failures map to AppResult.
 */
interface PayrollRepository {

    // overview
    suspend fun overview(campusId: Long?): AppResult<PayrollOverview>

    // components
    suspend fun components(campusId: Long?): AppResult<List<SalaryComponent>>

    /**
     * campusId may be null, as in components.
     */
    suspend fun createComponent(name: String, kind: SalaryKind, campusId: Long?): AppResult<SalaryComponent>

    /**
     * Both optional fields default to null, so a call can name only the one it passes.
     */
    suspend fun updateComponent(id: Long, name: String? = null, active: Boolean? = null): AppResult<SalaryComponent>

    /**
     * Returns Unit on success, so callers reload the list themselves.
     */
    suspend fun deleteComponent(id: Long): AppResult<Unit>

    // salary structure (per employee)
    suspend fun salary(employeeId: Long): AppResult<EmployeeSalary>

    /** componentId -> amount as a string. */
    suspend fun setSalary(employeeId: Long, amounts: Map<Long, String>): AppResult<EmployeeSalary>

    /**
     * Returns EmployeeSalary, the same type as setSalary and salary.
     */
    suspend fun setBank(employeeId: Long, bank: BankDetails): AppResult<EmployeeSalary>

    // runs
    suspend fun runs(campusId: Long?): AppResult<List<SalaryRunSummary>>

    /** Build a run for a "YYYY-MM" month. */
    suspend fun createRun(month: String, campusId: Long?): AppResult<SalaryRun>

    /**
     * Fetches a single run by its own id, without a campusId.
     */
    suspend fun run(id: Long): AppResult<SalaryRun>

    /**
     * Returns Unit, with no remaining run to show.
     */
    suspend fun deleteRun(id: Long): AppResult<Unit>

    /**
     * Returns the SalaryRun for the same id.
     */
    suspend fun refresh(id: Long): AppResult<SalaryRun>

    /**
     * Returns the SalaryRun after the call, so callers can redraw from the result.
     */
    suspend fun finalize(id: Long): AppResult<SalaryRun>

    /**
     * Also returns the SalaryRun, as refresh and finalize do.
     */
    suspend fun reopen(id: Long): AppResult<SalaryRun>

    /**
     * Update one line of a run. Optional fields default to null / false.
     */
    suspend fun updateLine(
        runId: Long,
        lineId: Long,
        lopDays: String? = null,
        resetLop: Boolean = false,
        excluded: Boolean? = null,
        manualItems: List<ManualItem>? = null,
    ): AppResult<SalaryRun>

    /**
     * The single-line form of recordPayments. reference may be null, and paidOn is a plain string.
     */
    suspend fun recordPayment(
        runId: Long,
        lineId: Long,
        paidOn: String,
        mode: SalaryPaymentMode,
        reference: String?,
    ): AppResult<SalaryRun>

    /** Record payments for several lines in one call. */
    suspend fun recordPayments(
        runId: Long,
        lineIds: List<Long>?,
        paidOn: String,
        mode: SalaryPaymentMode,
        reference: String?,
    ): AppResult<SalaryRun>

    /**
     * Like the other line operations, this returns the whole SalaryRun, not just the line.
     */
    suspend fun undoPayment(runId: Long, lineId: Long): AppResult<SalaryRun>

    /** Printable HTML (salary slips for the selected lines). */
    suspend fun payslips(runId: Long, lineIds: List<Long>?): AppResult<String>

    /** Printable HTML (the salary register). */
    suspend fun register(runId: Long): AppResult<String>

    /**
     * The bank-transfer salary file as text, paired with an integer.
     */
    suspend fun bankTransferCsv(runId: Long): AppResult<Pair<String, Int>>
}
