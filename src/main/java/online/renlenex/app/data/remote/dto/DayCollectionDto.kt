/*
 * Serializable summary of one day's collections, with both breakdown lists defaulting to empty
 * when missing from input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DayCollectionDto(
    val date: String,
    val total: String,
    val receipts: Long,
    val byMode: List<ModeTotalDto> = emptyList(),
    val byCollector: List<CollectorTotalDto> = emptyList(),
)
