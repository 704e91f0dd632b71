/*
 * Ties one student id to the repository's transport lookup as a suspend function of a coroutine
 * scope; the AppResult's value may be null, so callers must handle that case.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ParentTransport

private class LoadChildTransportJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<ParentTransport?> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<ParentTransport?> =
        viewModel.repository.transport(studentId)
}
