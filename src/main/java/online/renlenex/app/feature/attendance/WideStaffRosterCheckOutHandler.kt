/*
 * Forwards an edited check-out value for the captured row's employee as a SetCheckOut intent.
 */
package online.renlenex.app.feature.attendance

private class WideStaffRosterCheckOutHandler(private val onIntent: (StaffAttendanceIntent) -> Unit, private val row: StaffMarkRow) : (String) -> Unit { override fun invoke(v: String) { onIntent(StaffAttendanceIntent.SetCheckOut(row.employeeId, v)) } }
