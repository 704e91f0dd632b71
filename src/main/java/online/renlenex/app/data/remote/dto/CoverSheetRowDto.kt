package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One row of a cover sheet. */
@Serializable
data class CoverSheetRowDto(
    val position: Int,
    val label: String,
    val startTime: String,
    val className: String,
    val section: String? = null,
    val subjectName: String? = null,
    val insteadOf: String? = null,
    val coveredBy: String? = null,
    val reason: String? = null,
)
