/*
 * Serializable request body whose defaults send status TRANSFERRED and closeEnrollment true.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStudentLeftRequestDto(
    val status: String = "TRANSFERRED",
    val closeEnrollment: Boolean = true,
)
