/*
 * Carries school-wide counts, fee amounts and today's attendance figures, decoded from a remote
 * response by kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only totalStudents and totalTeachers lack defaults, so decoding fails without them; any other
 * absent field takes its default, and the null-defaulted ones let a missing value be told apart
 * from a reported zero.
 */
@Serializable
data class SummaryDto(
    val totalStudents: Long,
    val totalTeachers: Long,
    val feesCollected: String? = null,
    val feesCollectedYear: String = "",
    val pendingDues: String? = null,
    val defaulterCount: Long? = null,
    val studentsPresentToday: Long = 0,
    val studentsMarkedToday: Long = 0,
    val schoolClosedToday: ClosedDayDto? = null,
    val classesTotalToday: Long = 0,
    val classesMarkedToday: Long = 0,
    val studentsUnmarkedToday: Long = 0,
    val newAdmissionsThisMonth: Long = 0,
    val staffPresentToday: Long? = null,
    val staffMarkedToday: Long? = null,
    val staffExcludedToday: Long? = null,
    val staffTotalToday: Long? = null,
)
