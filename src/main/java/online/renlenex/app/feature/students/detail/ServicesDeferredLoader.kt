package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentService

/**
 * Services come from feeRepository, keyed by studentId read at call time.
 */
internal class ServicesDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<List<StudentService>> =
        viewModel.feeRepository.studentServices(viewModel.studentId)
}
