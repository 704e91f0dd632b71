/*
 * Holds one store kit in a form kotlinx serialization can read and write, with every price kept as
 * text.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * If setPrice, active, classes or lines are missing from the decoded input, they fall back to
 * null, true and empty lists.
 */
@Serializable
data class StoreKitDto(
    val id: Long,
    val campusId: Long,
    val name: String,
    val setPrice: String? = null,
    val linesTotal: String,
    val price: String,
    val active: Boolean = true,
    val classes: List<StoreKitClassDto> = emptyList(),
    val lines: List<StoreKitLineDto> = emptyList(),
)
