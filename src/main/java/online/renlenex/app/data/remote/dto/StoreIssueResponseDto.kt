/*
 * Serializable response holding an integer charged value and a total that arrives as a string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssueResponseDto(
    val charged: Int,
    val total: String,
)
