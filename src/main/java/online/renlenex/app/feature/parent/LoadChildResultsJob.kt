/*
 * Ties one student id to the repository's results lookup as a suspend function of a coroutine
 * scope, returning an AppResult that carries a list of mark sheets.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.MarkSheet

private class LoadChildResultsJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<List<MarkSheet>> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<List<MarkSheet>> =
        viewModel.repository.results(studentId)
}
