/*
 * Returns studentRepository's ledger result for the view model's studentId, unchanged.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LedgerEntry

private suspend fun StudentDetailViewModel.loadLedger(): AppResult<List<LedgerEntry>> =
    studentRepository.ledger(studentId)
