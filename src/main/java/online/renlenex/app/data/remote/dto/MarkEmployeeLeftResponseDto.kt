/*
 * Serializable result for one employee: its id, a status string and a list of class ids that
 * defaults to empty when the payload omits it.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkEmployeeLeftResponseDto(
    val employeeId: Long,
    val status: String,
    val unassignedFromClassIds: List<Long> = emptyList(),
)
