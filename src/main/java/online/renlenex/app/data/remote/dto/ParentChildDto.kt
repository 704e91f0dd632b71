package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One of a parent's linked children, keyed by [studentId].
 */
@Serializable
data class ParentChildDto(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val className: String? = null,
    val photoUrl: String? = null,
    val rollNo: String? = null,
    val campusName: String? = null,
    /** Null when not recorded. */
    val dateOfBirth: String? = null,
    /** Null when not recorded. */
    val admittedOn: String? = null,
    /** Linked guardians; empty when none are sent. */
    val guardians: List<ParentGuardianDto> = emptyList(),
)
