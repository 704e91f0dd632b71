package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** The months (1 to 12) in which no transport fee is charged. */
@Serializable
data class SaveTransportSettingsRequestDto(
    val months: List<Int>,
    val campusId: Long? = null,
)
