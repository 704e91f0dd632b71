/*
 * Serializable record of one period slot: position, label, start and end time strings, and break
 * flag.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * isBreak defaults to false, so serialized input may omit it.
 */
@Serializable
data class PeriodSlotInputDto(
    val position: Int,
    val label: String,
    val startTime: String,
    val endTime: String,
    val isBreak: Boolean = false,
)
