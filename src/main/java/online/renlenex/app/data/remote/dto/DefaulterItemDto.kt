/*
 * Serializable student entry; photoUrl becomes null when missing from input, and balance is kept
 * as a string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DefaulterItemDto(
    val studentId: Long, val admissionNo: String, val studentName: String, val photoUrl: String? = null,
    val balance: String,
)
