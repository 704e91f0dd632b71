/*
 * Fetches the full student detail record from the view model's student repository by student id.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentDetail

internal class DetailDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<StudentDetail> =
        viewModel.studentRepository.detail(viewModel.studentId)
}
