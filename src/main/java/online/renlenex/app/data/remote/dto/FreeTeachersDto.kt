/*
 * Serializable data for one period slot: its day, position, label, time strings, and two teacher
 * lists.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Both lists default to empty, so kotlinx.serialization still decodes input that omits those keys.
 */
@Serializable
data class FreeTeachersDto(
    val periodSlotId: Long,
    val dayOfWeek: Int,
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val teachers: List<FreeTeacherDto> = emptyList(),
    val busy: List<BusyTeacherDto> = emptyList(),
)
