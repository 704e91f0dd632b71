/*
 * Fee collection report: total collected, payment count, and breakdowns by item, day, mode and
 * collector.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Omitted lists decode as empty; only totalCollected and paymentCount are required.
 */
@Serializable
data class FeeCollectionReportDto(
    val totalCollected: String,
    val paymentCount: Long,
    val items: List<FeeCollectionItemDto> = emptyList(),
    val days: List<DayCollectionDto> = emptyList(),
    val byMode: List<ModeTotalDto> = emptyList(),
    val byCollector: List<CollectorTotalDto> = emptyList(),
)
