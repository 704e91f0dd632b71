/*
 * Holds a serializable day-of-week value, and weekOfMonth decodes to null when the field is
 * missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyOffDto(
    val dayOfWeek: Int,
    val weekOfMonth: Int? = null,
)
