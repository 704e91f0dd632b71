package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Cover sheet DTO: the cover rows for a campus on a given date.
 */
@Serializable
public data class CoverSheetDto(
    val campusId: Long,
    val onDate: String,
    val rows: List<CoverSheetRowDto> = emptyList(),
)
