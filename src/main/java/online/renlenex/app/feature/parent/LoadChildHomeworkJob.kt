/*
 * Ties one student id to the repository's homework lookup as a suspend function of a coroutine
 * scope, passing the repository's AppResult through unchanged.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChildHomework

private class LoadChildHomeworkJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<ChildHomework> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<ChildHomework> =
        viewModel.repository.homework(studentId)
}
