/*
 * Serializable record of one component's marks, with maximum and obtained marks held as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, missing marksObtained, isAbsent and state keys become null, false and "ENTERED".
 */
@Serializable
data class MarkSheetComponentDto(
    val componentId: Long,
    val code: String,
    val name: String,
    val maxMarks: String,
    val marksObtained: String? = null,
    val isAbsent: Boolean = false,
    val state: String = "ENTERED"
)
