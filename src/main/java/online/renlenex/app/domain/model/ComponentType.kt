package online.renlenex.app.domain.model

/**
 * One fee head / fine category, identified by a code and a display name.
 */
data class ComponentType(
    val id: Long,
    val code: String,
    val name: String,
    val seeded: Boolean = false,
)
