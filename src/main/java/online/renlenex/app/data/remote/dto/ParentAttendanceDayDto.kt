/*
 * Serializable day entry with required date and status strings; remark becomes null when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParentAttendanceDayDto(
    val date: String,
    val status: String,
    val remark: String? = null,
)
