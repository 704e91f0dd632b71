/*
 * Fetches the class list for the view model's campus, reading campusId() afresh on each load call.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SchoolClass

internal class ClassesDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<List<SchoolClass>> =
        viewModel.studentRepository.classes(viewModel.campusId())
}
