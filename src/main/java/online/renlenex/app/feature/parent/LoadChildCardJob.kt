/*
 * Ties one student id to the repository's report card lookup as a suspend function of a coroutine
 * scope, returning the repository's AppResult without changing it.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ReportCard

private class LoadChildCardJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<ReportCard> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<ReportCard> =
        viewModel.repository.reportCard(studentId)
}
