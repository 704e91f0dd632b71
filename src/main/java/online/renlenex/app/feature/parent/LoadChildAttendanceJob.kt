/*
 * Ties one student id to the view model's repository attendance lookup, in the shape of a suspend
 * function of a coroutine scope; invoking it hands back that lookup's AppResult as is.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChildAttendance

private class LoadChildAttendanceJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<ChildAttendance> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<ChildAttendance> =
        viewModel.repository.attendance(studentId)
}
