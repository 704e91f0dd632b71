/*
 * Serializable student record; admissionNo and className have defaults, so input may omit them.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StopStudentDto(
    val studentId: Long,
    val name: String,
    val admissionNo: String = "",
    val className: String? = null
)
