package online.renlenex.app.domain.model

/** Guardian reachability counts for messaging — who can be reached, who has opted out, who has no phone, and who needs attention. */
data class MessagingAudience(
    val totalStudents: Int = 0,
    val reachable: Int = 0,
    val optedOut: Int = 0,
    val noPhone: Int = 0,
    val needsAttention: List<UnreachableStudent> = emptyList(),
)
