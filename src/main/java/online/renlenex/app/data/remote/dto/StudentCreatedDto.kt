/*
 * Serializable id and admission number for a newly created student.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentCreatedDto(
    val id: Long,
    val admissionNo: String,
)
