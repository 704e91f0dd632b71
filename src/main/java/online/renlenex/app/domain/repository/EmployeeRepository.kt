/*
 * Declares the suspend staff record operations: creating an employee under a campus id that may be
 * null, reading, updating, rendering an appointment letter as HTML, marking an employee as left,
 * and a paged, filtered list.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CreatedEmployee
import online.renlenex.app.domain.model.EditedEmployee
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.NewEmployee
import online.renlenex.app.domain.model.Paged

interface EmployeeRepository {
    suspend fun create(employee: NewEmployee, campusId: Long?): AppResult<CreatedEmployee>
    suspend fun detail(id: Long): AppResult<EmployeeDetail>
    suspend fun update(id: Long, edited: EditedEmployee): AppResult<EmployeeDetail>
    suspend fun appointmentLetterHtml(id: Long): AppResult<String>
    suspend fun markLeft(id: Long): AppResult<String>
    /**
     * Unlike the certificate list, none of these parameters has a default, so every caller passes
     * search, designation, status, page and size, using null where a filter is not wanted.
     */
    suspend fun list(
        search: String?,
        designation: String?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): AppResult<Paged<EmployeeSummary>>
}
