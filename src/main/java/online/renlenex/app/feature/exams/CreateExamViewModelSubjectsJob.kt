package online.renlenex.app.feature.exams

/**
 * Fetches subjects for a campus, passing true as the second argument.
 */
internal class CreateExamViewModelSubjectsJob(private val viewModel: CreateExamViewModel, private val campus: Long?) { suspend operator fun invoke() = viewModel.exams.subjects(campus, true) }
