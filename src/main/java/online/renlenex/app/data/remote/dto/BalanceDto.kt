/*
 * Serializable holder for one student's balance and state, both kept as plain strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BalanceDto(
    val studentId: Long,
    val balance: String,
    val state: String,
)
