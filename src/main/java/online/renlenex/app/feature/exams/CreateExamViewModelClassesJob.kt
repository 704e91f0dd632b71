/*
 * Fetches the class list for one campus and year, passing null as the first argument.
 */
package online.renlenex.app.feature.exams

internal class CreateExamViewModelClassesJob(private val viewModel: CreateExamViewModel, private val campus: Long?, private val year: String) {
    suspend operator fun invoke() =  viewModel.classRepository.list(null, campus, year)
}
