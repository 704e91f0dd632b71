/*
 * Serializable set of class options and photo settings; missing fields decode as no classes,
 * photos off, at most 3 photos, and an empty `today`.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HomeworkOptionsDto(
    val classes: List<HomeworkClassOptionDto> = emptyList(),
    val photosEnabled: Boolean = false,
    val maxPhotos: Int = 3,
    val today: String = "",
)
