package online.renlenex.app.domain.model

data class DuplicateGuardianPair(
    val winner: DuplicateGuardianSide,
    val loser: DuplicateGuardianSide,
    val confidence: DuplicateConfidence,
    val evidence: String,
) {
    /** Low id first, so the key is the same whichever side wins. */
    val key: Pair<Long, Long>
        get() = if (winner.guardianId < loser.guardianId) {
            // For example, winner 9 and loser 4 give (4, 9), the same as the swapped pair.
            winner.guardianId to loser.guardianId
        } else {
            loser.guardianId to winner.guardianId
        }

    /** True when both sides hold a login, so merging revokes one of them. */
    val revokesALogin: Boolean get() = winner.hasLogin && loser.hasLogin

    /**
     * Confidence and evidence carry over unchanged, and key and revokesALogin give the same result
     * after a swap.
     */
    fun swapped(): DuplicateGuardianPair = copy(winner = loser, loser = winner)
}
