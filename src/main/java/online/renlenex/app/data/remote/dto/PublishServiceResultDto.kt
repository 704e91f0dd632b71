/*
 * Serializable result carrying a name, a student count, and a textual amount.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PublishServiceResultDto(
    val name: String,
    val students: Int,
    val amount: String,
)
