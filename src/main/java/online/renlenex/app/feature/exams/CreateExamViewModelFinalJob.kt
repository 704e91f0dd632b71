/*
 * Fetches the final result for a campus and year through the view model's exams.
 */
package online.renlenex.app.feature.exams

internal class CreateExamViewModelFinalJob(private val viewModel: CreateExamViewModel, private val campus: Long?, private val year: String) {
    suspend operator fun invoke() = viewModel.exams.finalResult(campus, year)
}
