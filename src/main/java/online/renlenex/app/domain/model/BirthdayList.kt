package online.renlenex.app.domain.model

// A day's birthday list; sendable counts students who are reachable and not yet sent to.
data class BirthdayList(val date: String = "", val students: List<BirthdayStudent> = emptyList()) {
    /**
     * Recomputed from students on every read; an empty list gives 0.
     */
    val sendable: Int get() = students.count { it.reachable && !it.alreadySent }
}
