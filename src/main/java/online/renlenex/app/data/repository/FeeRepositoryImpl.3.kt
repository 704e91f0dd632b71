package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.SaveLateFeeRuleRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.LateFeeRule
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.repository.FeeRepository

// Each call rethrows coroutine cancellation and maps any other failure to a domain error.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    override suspend fun lateFeeRule(campusId: Long?): AppResult<LateFeeRule> = try {
        val it = feesApi.getLateFeeRule(campusId)
        AppResult.Success(
            LateFeeRule(it.enabled, it.graceDays, DiscountKind.fromValue(it.type), it.value),
        )
    } catch (e: CancellationException) {
        // This catch must stay ahead of the Throwable one. Otherwise a cancelled coroutine would
        // come back as a Failure instead of stopping.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun saveLateFeeRule(
        rule: LateFeeRule,
        campusId: Long?
    ): AppResult<LateFeeRule> = try {
        // A blank value, empty or whitespace only, is sent as "0". The rule returned is built from
        // the server's reply, so callers should use it rather than their input.
        val it = feesApi.saveLateFeeRule(
            SaveLateFeeRuleRequestDto(
                enabled = rule.enabled,
                graceDays = rule.graceDays,
                type = rule.type.value,
                value = rule.value.ifBlank { "0" },
                campusId = campusId,
            ),
        )
        AppResult.Success(
            LateFeeRule(it.enabled, it.graceDays, DiscountKind.fromValue(it.type), it.value),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun invoices(
        classId: Long?,
        studentId: Long?,
        academicYear: String?,
        periodLabel: String?,
        status: InvoiceStatus?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): AppResult<Paged<Invoice>> = try {
        // A null status stays null, and a set one goes out as its wire value. Page, size and total
        // come from the response, not from the request.
        feesApi.invoices(
            classId = classId,
            studentId = studentId,
            academicYear = academicYear,
            periodLabel = periodLabel,
            status = status?.value,
            page = page,
            size = size,
            campusId = campusId,
        ).let { p -> AppResult.Success(Paged(p.data.map { it.toInvoice() }, p.page, p.size, p.total)) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * The HTML string is returned unparsed.
     */
    override suspend fun invoiceHtml(invoiceId: Long): AppResult<String> = try {
        AppResult.Success(feesApi.invoiceHtml(invoiceId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun duesHtml(studentId: Long): AppResult<String> = try {
        AppResult.Success(feesApi.duesHtml(studentId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}
