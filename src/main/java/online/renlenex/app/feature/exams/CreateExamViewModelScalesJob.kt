/*
 * Fetches the SCHOLASTIC grade scales for a campus through the view model's exams.
 */
package online.renlenex.app.feature.exams

internal class CreateExamViewModelScalesJob(private val viewModel: CreateExamViewModel, private val campus: Long?) { suspend operator fun invoke() = viewModel.exams.gradeScales(campus, "SCHOLASTIC") }
