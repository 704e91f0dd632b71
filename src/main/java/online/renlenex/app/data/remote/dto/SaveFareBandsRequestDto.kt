/*
 * Serializable request body holding the fare bands to save, with an optional campus id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveFareBandsRequestDto(
    val bands: List<FareBandInputDto>,
    val campusId: Long? = null,
)
