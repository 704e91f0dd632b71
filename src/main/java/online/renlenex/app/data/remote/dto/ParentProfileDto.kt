package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// ════════════════════════════════════════════════════════
// DTOs
// ════════════════════════════════════════════════════════

@Serializable
data class ParentProfileDto(
    val name: String,
    val phone: String? = null,
    val schoolPhone: String? = null,
    val children: List<ParentChildDto> = emptyList(),
    val organizationName: String = "",
    val logoUrl: String? = null,
    val campusName: String? = null,
)
