/*
 * Holds an employee-creation payload for kotlinx serialization: a required PersonDto plus optional
 * job details and a campus id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only person is required; subjects defaults to an empty list and every other field defaults to
 * null.
 */
@Serializable
data class CreateEmployeeRequestDto(
    val person: PersonDto,
    val designation: String? = null,
    val joiningDate: String? = null,
    val qualifications: String? = null,
    val fatherOrHusbandName: String? = null,
    val experience: String? = null,
    val monthlySalary: String? = null,
    val subjects: List<String> = emptyList(),
    val campusId: Long? = null,
)
