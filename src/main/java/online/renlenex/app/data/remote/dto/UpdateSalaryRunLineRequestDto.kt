package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Changes to one salary-run line; null fields are left as they are. */
@Serializable
data class UpdateSalaryRunLineRequestDto(
    val lopDays: String? = null,
    val resetLop: Boolean = false,
    val excluded: Boolean? = null,
    val manualItems: List<ManualItemInputDto>? = null,
)
