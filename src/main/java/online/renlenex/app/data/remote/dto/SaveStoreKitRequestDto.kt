/*
 * Serializable request body describing a store kit and its lines to save.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only name and lines have no defaults, so every caller must supply them.
 */
@Serializable
data class SaveStoreKitRequestDto(
    val name: String,
    val setPrice: String? = null,
    val active: Boolean = true,
    val classIds: List<Long> = emptyList(),
    val lines: List<StoreKitLineInputDto>,
    val campusId: Long? = null,
)
