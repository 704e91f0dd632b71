package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.PayrollApi
import online.renlenex.app.data.remote.dto.BankDetailsDto
import online.renlenex.app.data.remote.dto.BulkSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.CreateSalaryComponentRequestDto
import online.renlenex.app.data.remote.dto.CreateSalaryRunRequestDto
import online.renlenex.app.data.remote.dto.ManualItemInputDto
import online.renlenex.app.data.remote.dto.RecordSalaryPaymentRequestDto
import online.renlenex.app.data.remote.dto.SalaryLineInputDto
import online.renlenex.app.data.remote.dto.SetEmployeeSalaryRequestDto
import online.renlenex.app.data.remote.dto.UpdateSalaryComponentRequestDto
import online.renlenex.app.data.remote.dto.UpdateSalaryRunLineRequestDto
import online.renlenex.app.data.remote.toDomainError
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
import online.renlenex.app.domain.model.StaffRef
import online.renlenex.app.domain.repository.PayrollRepository

class PayrollRepositoryImpl(private val api: PayrollApi) : PayrollRepository {

    override suspend fun overview(campusId: Long?): AppResult<PayrollOverview> = call {
        // Only staffWithoutSalary needs mapping here: each entry becomes a StaffRef built from its
        // employee id, name and designation, and the three counts are copied as they are.
        val o = api.overview(campusId)
        PayrollOverview(
            campusId = o.campusId,
            activeStaff = o.activeStaff,
            staffWithSalary = o.staffWithSalary,
            staffWithoutSalary = o.staffWithoutSalary.map { StaffRef(it.employeeId, it.name, it.designation) },
        )
    }

    override suspend fun components(campusId: Long?): AppResult<List<SalaryComponent>> =
        call { api.components(campusId).map { it.toDomain() } }

    override suspend fun createComponent(name: String, kind: SalaryKind, campusId: Long?): AppResult<SalaryComponent> =
        call { api.createComponent(CreateSalaryComponentRequestDto(name = name, kind = kind.name, campusId = campusId)).toDomain() }

    override suspend fun updateComponent(id: Long, name: String?, active: Boolean?): AppResult<SalaryComponent> =
        call { api.updateComponent(id, UpdateSalaryComponentRequestDto(name = name, active = active)).toDomain() }

    /**
     * The trailing Unit makes the block return Unit whatever deleteComponent returns, which
     * matches AppResult<Unit>. deleteRun does the same.
     */
    override suspend fun deleteComponent(id: Long): AppResult<Unit> = call { api.deleteComponent(id); Unit }

    override suspend fun salary(employeeId: Long): AppResult<EmployeeSalary> =
        call { api.salary(employeeId).toDomain() }

    override suspend fun setSalary(employeeId: Long, amounts: Map<Long, String>): AppResult<EmployeeSalary> =
        call { api.setSalary(employeeId, SetEmployeeSalaryRequestDto(amounts.map { (componentId, amount) ->
            SalaryLineInputDto(componentId = componentId, amount = amount)
        })).toDomain() }

    override suspend fun setBank(employeeId: Long, bank: BankDetails): AppResult<EmployeeSalary> =
        call { api.setBank(employeeId, BankDetailsDto(
            accountName = bank.accountName, accountNumber = bank.accountNumber, ifsc = bank.ifsc,
            bankName = bank.bankName, upiId = bank.upiId,
        )).toDomain() }

    override suspend fun runs(campusId: Long?): AppResult<List<SalaryRunSummary>> =
        call { api.runs(campusId).map { it.toDomain() } }

    override suspend fun createRun(month: String, campusId: Long?): AppResult<SalaryRun> =
        call { api.createRun(CreateSalaryRunRequestDto(month = month, campusId = campusId)).toDomain() }

    override suspend fun run(id: Long): AppResult<SalaryRun> = call { api.run(id).toDomain() }

    override suspend fun deleteRun(id: Long): AppResult<Unit> = call { api.deleteRun(id); Unit }

    /**
     * Like finalize and reopen, this returns the whole updated run, so callers can replace their
     * copy without reloading it.
     */
    override suspend fun refresh(id: Long): AppResult<SalaryRun> = call { api.refresh(id).toDomain() }

    override suspend fun finalize(id: Long): AppResult<SalaryRun> = call { api.finalize(id).toDomain() }

    override suspend fun reopen(id: Long): AppResult<SalaryRun> = call { api.reopen(id).toDomain() }

    override suspend fun updateLine(
        runId: Long, lineId: Long,
        lopDays: String?, resetLop: Boolean,
        excluded: Boolean?, manualItems: List<ManualItem>?,
    ): AppResult<SalaryRun> = call {
        // resetLop is always sent, but lopDays and excluded stay null when not given.
        api.updateLine(runId, lineId, UpdateSalaryRunLineRequestDto(
            lopDays = lopDays, resetLop = resetLop, excluded = excluded,
            manualItems = manualItems?.map {
                ManualItemInputDto(name = it.name, kind = it.kind.name, amount = it.amount)
            },
        )).toDomain()
    }

    override suspend fun recordPayment(runId: Long, lineId: Long, paidOn: String, mode: SalaryPaymentMode, reference: String?): AppResult<SalaryRun> =
        call { api.recordPayment(runId, lineId, RecordSalaryPaymentRequestDto(
            paidOn = paidOn, mode = mode.name, reference = reference,
        )).toDomain() }

    /**
     * A null lineIds is forwarded as null, unlike recordPayment, which always targets exactly one
     * line.
     */
    override suspend fun recordPayments(runId: Long, lineIds: List<Long>?, paidOn: String, mode: SalaryPaymentMode, reference: String?): AppResult<SalaryRun> =
        call { api.recordPayments(runId, BulkSalaryPaymentRequestDto(
            lineIds = lineIds, paidOn = paidOn, mode = mode.name, reference = reference,
        )).toDomain() }

    override suspend fun undoPayment(runId: Long, lineId: Long): AppResult<SalaryRun> =
        call { api.undoPayment(runId, lineId).toDomain() }

    /**
     * The String response is returned unchanged, with no domain mapping. register and
     * bankTransferCsv do the same with their responses.
     */
    override suspend fun payslips(runId: Long, lineIds: List<Long>?): AppResult<String> =
        call { api.payslips(runId, lineIds) }

    override suspend fun register(runId: Long): AppResult<String> = call { api.register(runId) }

    override suspend fun bankTransferCsv(runId: Long): AppResult<Pair<String, Int>> =
        call { api.bankTransferCsv(runId) }

    // Wraps a call in AppResult; cancellation is rethrown so coroutine cancellation still propagates.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, the lambda runs inside the calling suspend function, so it can
        // make suspend api calls.
        AppResult.Success(block())
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
