/*
 * Fetches the student's balance from the view model's student repository, keyed by its student id.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentBalance

internal class BalanceDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<StudentBalance> =
        viewModel.studentRepository.balance(viewModel.studentId)
}
