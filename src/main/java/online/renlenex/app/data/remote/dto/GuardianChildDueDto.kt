/*
 * Serializable record of one student's identity, class and due amounts, with amounts carried as
 * strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When the payload omits them, kotlinx.serialization fills photoUrl and className with null and
 * suggested with "0.00".
 */
@Serializable
data class GuardianChildDueDto(
    val studentId: Long,
    val studentName: String,
    val photoUrl: String? = null,
    val admissionNo: String,
    val className: String? = null,
    val currentDue: String,
    val suggested: String = "0.00",
)
