/*
 * Adapts the employees backend API to the domain EmployeeRepository. Each method makes one
 * EmployeesApi call inside the shared call wrapper, maps the DTOs to domain models with the
 * private extension functions below, and returns an AppResult instead of throwing. The only state
 * is the injected API, and the methods may be called in any order.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.EmployeesApi
import online.renlenex.app.data.remote.dto.CreateEmployeeRequestDto
import online.renlenex.app.data.remote.dto.EmployeeDetailDto
import online.renlenex.app.data.remote.dto.EmployeeSummaryDto
import online.renlenex.app.data.remote.dto.PersonDto
import online.renlenex.app.data.remote.dto.UpdateEmployeeRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.CreatedEmployee
import online.renlenex.app.domain.model.EditedEmployee
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.EmployeeLogin
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.NewEmployee
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.Person
import online.renlenex.app.domain.repository.EmployeeRepository

class EmployeeRepositoryImpl(
    private val employeesApi: EmployeesApi,
) : EmployeeRepository {

    /** Wraps a backend call into AppResult; cancellation is rethrown, any other error becomes a Failure. */
    private inline fun <T : Any> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, the lambda's body is inlined into each suspend override, so
        // block can call suspend API functions even though its type is not suspend.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation propagate; otherwise the Throwable branch would
        // turn a cancelled request into an ordinary Failure.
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
        // Every filter is passed through unchanged, so a null search, designation, status or
        // campusId is left for the API layer to handle.
        val p = employeesApi.list(search, designation, status, page, size, campusId)
        // Only the items are converted to domain summaries, while page, size and total are copied
        // as the server returned them.
        Paged(
            items = p.data.map { it.toEmployeeSummary() },
            page = p.page,
            size = p.size,
            total = p.total,
        )
    }

    override suspend fun create(employee: NewEmployee, campusId: Long?): AppResult<CreatedEmployee> = call {
        val dto = employeesApi.create(employee.toRequest(campusId))
        // Only the id and employee number are kept from the create response.
        CreatedEmployee(id = dto.id, employeeNo = dto.employeeNo)
    }

    override suspend fun detail(id: Long): AppResult<EmployeeDetail> = call {
        employeesApi.get(id).toDetail()
    }

    override suspend fun update(id: Long, edited: EditedEmployee): AppResult<EmployeeDetail> = call {
        // The request is built from named arguments, and the server's updated record is mapped
        // through the same toDetail used by detail, so callers get a fresh EmployeeDetail.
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
                status = edited.status,
                qualifications = edited.qualifications,
                fatherOrHusbandName = edited.fatherOrHusbandName,
                experience = edited.experience,
                monthlySalary = edited.monthlySalary,
                subjects = edited.subjects,
            )
        ).toDetail()
    }

    override suspend fun appointmentLetterHtml(id: Long): AppResult<String> = call {
        // The appointment letter is returned as a raw HTML string without any parsing.
        employeesApi.appointmentLetterHtml(id)
    }

    override suspend fun markLeft(id: Long): AppResult<String> = call {
        // Only the status string from the server's response is surfaced.
        employeesApi.markLeft(id).status
    }
}

/** Mappings between the employee DTOs and the domain models. */
private fun EmployeeSummaryDto.toEmployeeSummary() = EmployeeSummary(
    id = id,
    teacherId = teacherId,
    employeeNo = employeeNo,
    firstName = firstName,
    lastName = lastName,
    designation = designation,
    status = status,
    phone = phone,
    photoUrl = photoUrl,
    subjects = subjects,
    hasLogin = hasLogin,
)

/**
 * The Person constructor takes photoUrl last, while PersonDto takes it fifth, so the positional
 * arguments follow a different order here than in toRequest.
 */
private fun EmployeeDetailDto.toDetail() = EmployeeDetail(
    id = id,
    teacherId = teacherId,
    employeeNo = employeeNo,
    designation = designation,
    joiningDate = joiningDate,
    status = status,
    qualifications = qualifications,
    fatherOrHusbandName = fatherOrHusbandName,
    experience = experience,
    monthlySalary = monthlySalary,
    subjects = subjects,
    person = Person(person.firstName, person.lastName, person.dob, person.gender, person.email, person.phone, person.address, person.photoUrl),
    login = loginUserId?.let { EmployeeLogin(it, loginEmail, loginRole ?: "", loginActive ?: true) },
)

/**
 * PersonDto is built positionally in the order firstName, lastName, dob, gender, photoUrl, email,
 * phone, address. Reordering PersonDto's parameters would silently swap same-typed fields.
 */
private fun NewEmployee.toRequest(campusId: Long?) = CreateEmployeeRequestDto(
    person = PersonDto(firstName, lastName, dob, gender, photoUrl, email, phone, address),
    designation = designation,
    joiningDate = joiningDate,
    qualifications = qualifications,
    fatherOrHusbandName = fatherOrHusbandName,
    experience = experience,
    monthlySalary = monthlySalary,
    subjects = subjects,
    campusId = campusId,
)
