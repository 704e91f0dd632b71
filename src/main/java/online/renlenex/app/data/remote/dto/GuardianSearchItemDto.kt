package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// A guardian search result; phone is optional and childCount is the number of
// children linked to the guardian.

@Serializable
data class GuardianSearchItemDto(
    val id: Long,
    val name: String,
    val phone: String? = null,
    val childCount: Long,
)
