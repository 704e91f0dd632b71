/*
 * Fetches the signed-in staff member's own data from MeApi and turns each response into a domain
 * model. Each public method passes its API call and mapping to call, so failures come back as
 * AppResult.Failure instead of being thrown. The methods share no state and can be called in any
 * order.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.MeApi
import online.renlenex.app.data.remote.dto.BrandingDto
import online.renlenex.app.data.remote.dto.MeProfileDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.Branding
import online.renlenex.app.domain.model.MyPayslip
import online.renlenex.app.domain.model.SalaryPayment
import online.renlenex.app.domain.model.SalaryPaymentMode
import online.renlenex.app.domain.model.StaffProfile
import online.renlenex.app.domain.model.StaffProfileClass
import online.renlenex.app.domain.repository.MeRepository

class MeRepositoryImpl(
    private val meApi: MeApi,
) : MeRepository {
    override suspend fun profile(): AppResult<StaffProfile> = call { meApi.profile().toDomain() }
    override suspend fun branding(): AppResult<Branding> = call { meApi.branding().toDomain() }
    /**
     * from and to are passed to the API unchanged, including null.
     */
    override suspend fun attendance(from: String?, to: String?): AppResult<AttendanceSummary> =
        call { meApi.attendance(from, to).toSummary() }
    override suspend fun payslips(): AppResult<List<MyPayslip>> = call {
        // Payslips are copied field by field, and a null payment stays null.
        meApi.payslips().map { p ->
            MyPayslip(
                lineId = p.lineId,
                month = p.month,
                gross = p.gross,
                deductions = p.deductions,
                net = p.net,
                paidDays = p.paidDays,
                eligibleDays = p.eligibleDays,
                payment = p.payment?.let { dto ->
                    SalaryPayment(
                        paidOn = dto.paidOn,
                        // Unknown payment modes fall back to BANK
                        mode = SalaryPaymentMode.entries.firstOrNull { it.name == dto.mode } ?: SalaryPaymentMode.BANK,
                        reference = dto.reference,
                        recordedAt = dto.recordedAt,
                    )
                },
            )
        }
    }
    /**
     * The HTML text is returned exactly as the API gives it.
     */
    override suspend fun payslipHtml(lineId: Long): AppResult<String> = call { meApi.payslipHtml(lineId) }

    // Wraps the block's result; cancellation is rethrown, any other error becomes a Failure
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // The mapping runs inside the try too, so an error while converting a DTO also becomes a
        // Failure.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation keep spreading, instead of being reported as an
        // ordinary failed result.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}

/**
 * The arguments are positional, so they must follow the order of Branding's constructor
 * parameters.
 */
private fun BrandingDto.toDomain() = Branding(organizationName, logoUrl, campusName, userPhotoUrl, userFirstName)

private fun MeProfileDto.toDomain() = StaffProfile(
    employeeId = employeeId, employeeNo = employeeNo, designation = designation,
    joiningDate = joiningDate, firstName = firstName, lastName = lastName,
    photoUrl = photoUrl, email = email, phone = phone, subjects = subjects,
    classes = classes.map { StaffProfileClass(it.classId, it.name, it.section, it.studentCount) },
)

