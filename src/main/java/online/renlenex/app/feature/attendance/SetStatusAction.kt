package online.renlenex.app.feature.attendance

/** Sets the attendance status of the given row's student. */
internal class SetStatusAction(
    private val onIntent: (StudentAttendanceIntent) -> Unit,
    private val row: AttendanceMarkRow,
) : (String) -> Unit {
    override fun invoke(status: String) {
        // The student id is fixed per row; only the status varies per call.
        onIntent(StudentAttendanceIntent.SetStatus(row.studentId, status))
    }
}
