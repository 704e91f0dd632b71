/*
 * Declares suspending reads that take no user id, each returning AppResult. They cover the
 * profile, branding, attendance and the payslips of the signed-in employee.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.Branding
import online.renlenex.app.domain.model.MyPayslip
import online.renlenex.app.domain.model.StaffProfile

interface MeRepository {
    suspend fun profile(): AppResult<StaffProfile>
    suspend fun branding(): AppResult<Branding>
    /**
     * Both from and to are nullable strings, so either may be omitted.
     */
    suspend fun attendance(from: String?, to: String?): AppResult<AttendanceSummary>

    /** The signed-in employee's own payslips. */
    suspend fun payslips(): AppResult<List<MyPayslip>>

    /** The payslip for [lineId] as an HTML document. */
    suspend fun payslipHtml(lineId: Long): AppResult<String>
}
