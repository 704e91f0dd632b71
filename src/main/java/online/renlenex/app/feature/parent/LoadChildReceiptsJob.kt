/*
 * Ties one student id to the repository's receipts lookup as a suspend function of a coroutine
 * scope; the result is an AppResult carrying a list of receipts.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChildReceipt

private class LoadChildReceiptsJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<List<ChildReceipt>> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<List<ChildReceipt>> =
        viewModel.repository.receipts(studentId)
}
