package online.renlenex.app.domain.model

/**
 * Headline figures for the dashboard. [collected] is the fees collected in [collectedYear]; [dues] is
 * outstanding money and [defaulters] the number of students with an overdue due. These can be null when
 * the signed-in role isn't entitled to fee data.
 * [newAdmissionsThisMonth] counts students admitted this month; [closedToday] is null when the school is open
 * or the data isn't available.
 */
data class DashboardSummary(
    val students: Long,
    val teachers: Long,
    val collected: String?,
    val collectedYear: String = "",
    val dues: String?,
    val defaulters: Long?,
    val presentToday: Long = 0L,
    val markedToday: Long = 0L,
    val classesToday: Long = 0L,
    val classesMarkedToday: Long = 0L,
    val unmarkedToday: Long = 0L,
    val newAdmissionsThisMonth: Long = 0L,
    // Staff (teacher) attendance today, alongside the student figures; null when not provided.
    val staffPresentToday: Long? = null,
    val staffMarkedToday: Long? = null,
    // Staff marked half-present or on leave today; subtracted in staffCounted.
    val staffExcludedToday: Long? = null,
    val staffTotal: Long? = null,
    val closedToday: ClosedDay? = null,
) {
    /** Some of today's classes have no marks yet. */
    val hasUnmarkedClasses: Boolean get() = classesToday > classesMarkedToday

    // Null coalesces: the default 0 only applies to an omitted argument, not an explicit null.
    /** Staff marked today minus those excluded (half-present or leave), never below zero. */
    val staffCounted: Long get() = ((staffMarkedToday ?: 0L) - (staffExcludedToday ?: 0L)).coerceAtLeast(0L)

    /** Staff attendance is shown only when some staff were marked today. */
    val showsStaffAttendance: Boolean get() = staffMarkedToday != null && staffMarkedToday > 0L

    /** Staff without a mark yet today, never below zero. */
    val staffUnmarked: Long get() = ((staffTotal ?: 0L) - (staffMarkedToday ?: 0L)).coerceAtLeast(0L)
}
