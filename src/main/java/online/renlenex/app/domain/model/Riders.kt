package online.renlenex.app.domain.model

/** Riders with a by-student lookup, plus the unplaced riders. */
data class Riders(val riders: List<Rider>, val unplaced: List<UnplacedRider>) {
    /**
     * Built once at construction; if a student appears twice, the last rider wins.
     */
    private val byStudent = riders.associateBy { it.studentId }
    fun of(studentId: Long): Rider? = byStudent[studentId]
}
