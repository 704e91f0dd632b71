/*
 * Serializable student record; when decoding, missing rollNo or boughtOn become null and a missing
 * alreadyBought becomes false.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssueStudentDto(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val rollNo: String? = null,
    val alreadyBought: Boolean = false,
    val boughtOn: String? = null,
)
