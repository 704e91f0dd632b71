package online.renlenex.app.domain.model

/** Statuses a student can be marked with. */
val STUDENT_ATTENDANCE_STATUSES = listOf("PRESENT", "ABSENT", "LATE", "HALF_DAY", "LEAVE")

/** Statuses a staff member can be marked with. */
val STAFF_ATTENDANCE_STATUSES = listOf("PRESENT", "ABSENT", "LATE", "HALF_DAY", "ON_LEAVE", "WEEK_OFF")

/**
 * Display label for any student or staff status. LEAVE and ON_LEAVE keep distinct labels though
 * both shorten to "Lv"; an unknown status is returned unchanged.
 */
fun attendanceStatusLabel(status: String): String = when (status) {
    "PRESENT" -> "Present"; "ABSENT" -> "Absent"; "LATE" -> "Late"
    "HALF_DAY" -> "Half day"; "LEAVE" -> "Leave"; "ON_LEAVE" -> "On leave"; "WEEK_OFF" -> "Week off"
    else -> status
}

/** A short code for a status; unknown statuses fall back to their first letter. */
fun attendanceStatusShort(status: String): String = when (status) {
    "PRESENT" -> "P"; "ABSENT" -> "A"; "LATE" -> "L"; "HALF_DAY" -> "H"
    "LEAVE" -> "Lv"; "ON_LEAVE" -> "Lv"; "WEEK_OFF" -> "Wo"
    else -> status.take(1)
}
