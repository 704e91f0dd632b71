package online.renlenex.app.domain.model

/**
 * One mark component of a paper; `marks` is null until entered.
 */
data class MarkComponent(
    val componentId: Long,
    val code: String,
    val name: String,
    val maxMarks: String,
    val marks: String? = null,
    val isAbsent: Boolean = false,
    val state: String = "ENTERED",
)
