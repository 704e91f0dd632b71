package online.renlenex.app.domain.model

/** The teacher dashboard: this teacher's own classes. */
data class TeacherSummary(
    val myClasses: List<TeacherClass>,
    val unmarkedCount: Int,
    /** Answer sheets awaiting marking. */
    val papersToMark: Int = 0,
    /** Students present today. */
    val presentToday: Long = 0,
    /** Students for whom a day has been recorded today. */
    val markedToday: Long = 0,
) {
    /**
     * Based only on the class list, not on unmarkedCount.
     */
    val hasClasses: Boolean get() = myClasses.isNotEmpty()

    /**
     * Zero or a negative count both mean nothing to mark.
     */
    val hasPapersToMark: Boolean get() = papersToMark > 0
}
