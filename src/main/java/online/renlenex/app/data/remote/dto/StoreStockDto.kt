/*
 * Holds a stock summary decoded by kotlinx.serialization, where every field has a default, so
 * payloads missing any key still decode.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreStockDto(
    val rows: List<StoreStockRowDto> = emptyList(),
    val lowCount: Int = 0,
    val outCount: Int = 0,
    val negativeCount: Int = 0,
    val stockValue: String? = null,
)
