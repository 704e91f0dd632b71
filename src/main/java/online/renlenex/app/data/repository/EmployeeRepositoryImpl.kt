package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException

import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.EmployeesApi
import online.renlenex.app.data.remote.dto.PersonDto
import online.renlenex.app.data.remote.dto.UpdateEmployeeRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CreatedEmployee
import online.renlenex.app.domain.model.EditedEmployee
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.NewEmployee
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.repository.EmployeeRepository

class EmployeeRepositoryImpl(
    private val employeesApi: EmployeesApi,
) : EmployeeRepository {

    /** Wraps a backend call into AppResult; cancellation is rethrown, any other error becomes a Failure. */
    private inline fun <T : Any> call(block: () -> T): AppResult<T> = try {
        // Inlining lets the block call suspend API functions even though call itself is not
        // suspend.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    override suspend fun list(
        search: String?,
        designation: String?,
        status: String?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): AppResult<Paged<EmployeeSummary>> = call {
        val p = employeesApi.list(search, designation, status, page, size, campusId)
        // Paging values come from the response, not the requested page and size, so callers see
        // what the server actually returned.
        Paged(
            items = p.data.map { it.toEmployeeSummary() },
            page = p.page,
            size = p.size,
            total = p.total,
        )
    }

    override suspend fun create(employee: NewEmployee, campusId: Long?): AppResult<CreatedEmployee> = call {
        val dto = employeesApi.create(employee.toRequest(campusId))
        // Only the id and employee number are kept from the creation response.
        CreatedEmployee(id = dto.id, employeeNo = dto.employeeNo)
    }

    override suspend fun detail(id: Long): AppResult<EmployeeDetail> = call {
        employeesApi.get(id).toDetail()
    }

    override suspend fun update(id: Long, edited: EditedEmployee): AppResult<EmployeeDetail> = call {
        // The whole person and employment record is sent on every edit, and the returned detail is
        // built from the server's response.
        employeesApi.update(
            id,
            UpdateEmployeeRequestDto(
                person = PersonDto(
                    firstName = edited.firstName,
                    lastName = edited.lastName,
                    dob = edited.dob,
                    gender = edited.gender,
                    photoUrl = edited.photoUrl,
                    email = edited.email,
                    phone = edited.phone,
                    address = edited.address,
                ),
                designation = edited.designation,
                joiningDate = edited.joiningDate,
                employmentStatus = edited.status,
                qualifications = edited.qualifications,
                fatherOrHusbandName = edited.fatherOrHusbandName,
                experience = edited.experience,
                monthlySalary = edited.monthlySalary,
                subjects = edited.subjects,
            )
        ).toDetail()
    }

    override suspend fun appointmentLetterHtml(id: Long): AppResult<String> = call {
        employeesApi.appointmentLetterHtml(id)
    }

    override suspend fun markLeft(id: Long): AppResult<String> = call {
        // The caller gets the status string the server reports after the change.
        employeesApi.markLeft(id).status
    }
}
