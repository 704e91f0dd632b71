package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// ---------- Component types ----------

@Serializable
data class ComponentTypeDto(
    val id: Long,
    val code: String,
    val name: String,
    val seeded: Boolean = false,
)
