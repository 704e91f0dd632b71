package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Only [person] is required; the other fields default to null. */
@Serializable
data class UpdateEmployeeRequestDto(
    val person: PersonDto,
    val designation: String? = null,
    val joiningDate: String? = null,
    val status: String? = null,
    val qualifications: String? = null,
    val fatherOrHusbandName: String? = null,
    val experience: String? = null,
    val monthlySalary: String? = null,
    val subjects: List<String>? = null,
)
