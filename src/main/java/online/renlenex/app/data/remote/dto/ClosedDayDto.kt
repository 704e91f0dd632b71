/*
 * Serializable closed-day record whose date, reason and name strings are all required.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClosedDayDto(
    val date: String,
    val reason: String,
    val name: String,
)
