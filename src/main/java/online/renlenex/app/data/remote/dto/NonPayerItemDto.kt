package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A student with an outstanding balance. [hasPhone] only records whether a phone number
 * is present; the number itself is not part of this item.
 */
@Serializable
data class NonPayerItemDto(
    val studentId: Long,
    val admissionNo: String,
    val studentName: String,
    val photoUrl: String? = null,
    val classId: Long? = null,
    val className: String? = null,
    val balance: String,
    val lastPaidOn: String? = null,
    val hasPhone: Boolean = false,
)
