/*
 * Forwards an edited check-in value for the captured row's employee as a SetCheckIn intent.
 */
package online.renlenex.app.feature.attendance

private class WideStaffRosterCheckInHandler(private val onIntent: (StaffAttendanceIntent) -> Unit, private val row: StaffMarkRow) : (String) -> Unit { override fun invoke(v: String) { onIntent(StaffAttendanceIntent.SetCheckIn(row.employeeId, v)) } }
