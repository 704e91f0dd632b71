/*
 * Holds a store's sales report for a from–to range as serializable data, with money amounts kept
 * as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fills missing rows, cost, profit and costMissing from their defaults, while from, to
 * and takings must be present.
 */
@Serializable
data class StoreSalesReportDto(
    val from: String,
    val to: String,
    val rows: List<StoreSalesRowDto> = emptyList(),
    val takings: String,
    val cost: String? = null,
    val profit: String? = null,
    val costMissing: Boolean = false,
)
