/*
 * Serializable response pairing exam and class ids with an Int saved value.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveMarksResponseDto(
    val examId: Long,
    val classId: Long,
    val saved: Int
)
