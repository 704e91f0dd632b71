/*
 * Ties one student id to a loan lookup, which goes through the view model's library rather than
 * its repository, as a suspend function of a coroutine scope returning that AppResult.
 */
package online.renlenex.app.feature.parent

import kotlinx.coroutines.CoroutineScope
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LibraryBorrowerLoans

private class LoadChildLibraryJob(
    private val viewModel: ParentViewModel,
    private val studentId: Long,
) : suspend (CoroutineScope) -> AppResult<LibraryBorrowerLoans> {
    override suspend fun invoke(scope: CoroutineScope): AppResult<LibraryBorrowerLoans> =
        viewModel.library.childLoans(studentId)
}
