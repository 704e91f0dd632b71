/*
 * Holds a teacher's class list and several counts, decoded with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode as an empty list or zero.
 */
@Serializable
data class TeacherSummaryDto(
    val myClasses: List<TeacherClassDto> = emptyList(),
    val unmarkedCount: Int = 0,
    val papersToMark: Int = 0,
    val presentToday: Long = 0,
    val markedToday: Long = 0,
)
