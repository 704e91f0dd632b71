package online.renlenex.app.domain.model

/**
 * sentAt stays a raw string; this class never parses or validates it.
 */
data class ParentThreadMessage(
    val id: Long,
    val body: String,
    /** true = sent by the school, false = sent by the parent. */
    val fromSchool: Boolean,
    val sentAt: String,
)
