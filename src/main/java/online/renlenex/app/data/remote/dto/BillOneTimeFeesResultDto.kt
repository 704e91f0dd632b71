package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Counts a one-time-fee billing pass. */
@Serializable
data class BillOneTimeFeesResultDto(
    val billed: Int,
    val amount: String,
    val heads: List<String> = emptyList(),
)
