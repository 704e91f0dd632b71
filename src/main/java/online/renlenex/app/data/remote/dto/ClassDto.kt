/*
 * Holds one class record as kotlinx.serialization decodes it, with fee and total amounts kept as
 * strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (id, campusId, name, academicYear) must appear in the payload, or
 * decoding throws.
 */
@Serializable
data class ClassDto(
    val id: Long,
    val campusId: Long,
    val name: String,
    val section: String? = null,
    val academicYear: String,
    val classTeacherId: Long? = null,
    val classTeacherName: String? = null,
    val monthlyTuitionFee: String? = null,
    val outstandingTotal: String? = null,
    val collectedThisMonth: String? = null,
    // May be absent in the payload; defaults to 0.
    val studentCount: Long = 0,
    val maleCount: Long = 0,
    val femaleCount: Long = 0,
)
