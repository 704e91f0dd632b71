/*
 * Holds one certificate record decoded from the remote API by kotlinx.serialization, with a
 * required nested snapshot.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must appear in the JSON or decoding fails; absent optional fields become
 * null or false, and dates and amounts stay as strings.
 */
@Serializable
data class CertificateDto(
    val id: Long,
    val campusId: Long,
    val certificateNo: String,
    val type: String,
    val typeLabel: String,
    val personId: Long,
    val studentId: Long? = null,
    val employeeId: Long? = null,
    val subjectName: String,
    val academicYear: String,
    val issuedOn: String,
    val purpose: String? = null,
    val duesBalanceAtIssue: String? = null,
    val duesOverrideReason: String? = null,
    val reissueOfId: Long? = null,
    val cancelledAt: String? = null,
    val cancelReason: String? = null,
    val isCancelled: Boolean = false,
    val snapshot: CertificateSnapshotDto
)
