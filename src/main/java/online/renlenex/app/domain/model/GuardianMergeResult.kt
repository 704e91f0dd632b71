package online.renlenex.app.domain.model

/** Outcome of merging two guardian rows. */
data class GuardianMergeResult(
    val winnerGuardianId: Long,
    val studentsMoved: Int,
    val loginRevoked: Boolean
)
