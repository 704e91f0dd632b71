package online.renlenex.app.feature.staff

/**
 * The **Employees** feature contract: the [StaffListState], [StaffListIntent]
 * and [StaffListEffect] shapes, plus the status constants below.
 */

/** Employee status as stored — upper-case strings. */
const val ACTIVE_STATUS = "ACTIVE"

/** Status options for the filter. */
val EMPLOYEE_STATUSES: List<String> = listOf("ACTIVE", "INACTIVE")
