/*
 * Holds one employee's summary, decoded and encoded by kotlinx.serialization; fields with defaults
 * may be missing from input and become null, an empty list or false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (id, campusId, employeeNo, designation, status, firstName) must be
 * present when decoding, or kotlinx.serialization throws MissingFieldException.
 */
@Serializable
data class EmployeeSummaryDto(
    val id: Long,
    val teacherId: Long? = null,
    val campusId: Long,
    val employeeNo: String,
    val designation: String,
    val status: String,
    val firstName: String,
    val lastName: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val subjects: List<String> = emptyList(),
    val hasLogin: Boolean = false,
)
