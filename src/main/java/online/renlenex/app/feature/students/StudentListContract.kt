package online.renlenex.app.feature.students

/** Status filter value for students who have left. */
const val LEFT_STATUS_FILTER = "LEFT"

/** Student statuses offered as filters. */
val STUDENT_STATUSES = listOf("ACTIVE", "INACTIVE", "ALUMNI", "TRANSFERRED")
