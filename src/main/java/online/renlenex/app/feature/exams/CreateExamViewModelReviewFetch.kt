/*
 * Loads the review for one exam id through the view model's exams.
 */
package online.renlenex.app.feature.exams

internal class CreateExamViewModelReviewFetch(private val viewModel: CreateExamViewModel, private val id: Long) {
    suspend operator fun invoke() = viewModel.exams.review(id)
}
