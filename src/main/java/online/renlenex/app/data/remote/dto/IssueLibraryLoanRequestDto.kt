/*
 * Serializable request body for issuing a library loan; only accessionNo is required, and every
 * other field defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IssueLibraryLoanRequestDto(
    val accessionNo: String,
    val studentId: Long? = null,
    val employeeId: Long? = null,
    val dueOn: String? = null,
    val campusId: Long? = null,
)
