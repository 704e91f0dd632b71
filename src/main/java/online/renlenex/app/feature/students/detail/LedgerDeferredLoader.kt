/*
 * Fetches the student's ledger entries from the view model's student repository, keyed by student
 * id.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LedgerEntry

internal class LedgerDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<List<LedgerEntry>> =
        viewModel.studentRepository.ledger(viewModel.studentId)
}
