/*
 * Ties one student id to the repository's fee lookup as a suspend function taking a coroutine
 * scope; the AppResult comes straight from the repository.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChildFees

private class LoadChildFeesJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<ChildFees> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<ChildFees> =
        viewModel.repository.fees(studentId)
}
