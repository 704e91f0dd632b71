/*
 * Holds one result-run record for kotlinx.serialization, with defaults filling the optional
 * fields.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, academicYear, classId or finalizedAt is missing, since they have no
 * defaults; other absent keys become null, 0 or true.
 */
@Serializable
data class ResultRunDto(
    val id: Long,
    val academicYear: String,
    val examId: Long? = null,
    val examName: String? = null,
    val classId: Long,
    val className: String? = null,
    val studentCount: Int = 0,
    val supersedesId: Long? = null,
    val reason: String? = null,
    val finalizedAt: String,
    val finalizedBy: String? = null,
    val isCurrent: Boolean = true,
    val snapshot: String? = null,
)
