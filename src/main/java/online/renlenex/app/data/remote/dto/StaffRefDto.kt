/*
 * Serializable staff reference holding an employee id, name and designation.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StaffRefDto(
    val employeeId: Long,
    val name: String,
    val designation: String,
)
