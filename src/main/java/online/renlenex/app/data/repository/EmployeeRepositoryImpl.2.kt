package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.CreateEmployeeRequestDto
import online.renlenex.app.data.remote.dto.EmployeeDetailDto
import online.renlenex.app.data.remote.dto.EmployeeSummaryDto
import online.renlenex.app.data.remote.dto.PersonDto
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.EmployeeLogin
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.NewEmployee
import online.renlenex.app.domain.model.Person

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
 * A login is attached only when loginUserId is present; then a missing role becomes an empty
 * string and a missing active flag counts as active. Person is built from positional arguments, so
 * its parameter order must match this call.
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
 * PersonDto takes positional arguments with photoUrl before email, phone and address, unlike
 * Person. Reordering either constructor would silently swap fields of the same type. campusId may
 * be null.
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
