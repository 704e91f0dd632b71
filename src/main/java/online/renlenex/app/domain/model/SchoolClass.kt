package online.renlenex.app.domain.model

/**
 * A class within an academic year. [label] joins the name and the optional
 * section with a dash.
 */
data class SchoolClass(
    val id: Long,
    val name: String,
    val section: String?,
    val academicYear: String,
    val classTeacherName: String? = null,
    val classTeacherId: Long? = null,
    /** The class's monthly tuition fee. */
    val monthlyTuitionFee: String? = null,
    val outstandingTotal: String? = null,
    val collectedThisMonth: String? = null,
    /** Number of students in this class. */
    val studentCount: Long = 0,
    val maleCount: Long = 0,
    val femaleCount: Long = 0,
) {
    /**
     * A name of "5" with section "B" gives "5-B"; with a null section, it is just "5".
     */
    val label: String get() = name + (section?.let { "-$it" } ?: "")
}
