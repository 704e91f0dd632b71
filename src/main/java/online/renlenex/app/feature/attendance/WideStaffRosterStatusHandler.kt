package online.renlenex.app.feature.attendance

/**
 * Status change on a wide-table row, sent as [StaffAttendanceIntent.SetStatus].
 */
private class WideStaffRosterStatusHandler(private val onIntent: (StaffAttendanceIntent) -> Unit, private val row: StaffMarkRow) : (String) -> Unit { override fun invoke(s: String) { onIntent(StaffAttendanceIntent.SetStatus(row.employeeId, s)) } }
