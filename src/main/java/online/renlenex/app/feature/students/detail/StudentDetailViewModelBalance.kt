/*
 * Returns studentRepository's balance result for the view model's studentId, unchanged.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentBalance

private suspend fun StudentDetailViewModel.loadBalance(): AppResult<StudentBalance> =
    studentRepository.balance(studentId)
