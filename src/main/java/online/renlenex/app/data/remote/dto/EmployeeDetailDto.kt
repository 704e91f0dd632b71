/*
 * Describes one employee as decoded with kotlinx.serialization: campus employment fields, a nested
 * person record and optional login account details.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input; if any other field is missing, decoding
 * fails.
 */
@Serializable
data class EmployeeDetailDto(
    val id: Long,
    val teacherId: Long? = null,
    val campusId: Long,
    val employeeNo: String,
    val designation: String,
    val joiningDate: String? = null,
    val status: String,
    val qualifications: String? = null,
    val fatherOrHusbandName: String? = null,
    val experience: String? = null,
    val monthlySalary: String? = null,
    val subjects: List<String> = emptyList(),
    val person: PersonResponseDto,
    val loginUserId: Long? = null,
    val loginEmail: String? = null,
    val loginRole: String? = null,
    val loginActive: Boolean? = null,
)
