/*
 * Serializable holder of four integer library counts, each mapped to JSON by its property name.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LibrarySummaryDto(
    val onLoan: Int,
    val overdue: Int,
    val titles: Int,
    val copies: Int,
)
