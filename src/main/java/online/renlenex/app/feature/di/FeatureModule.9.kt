package online.renlenex.app.feature.di

import online.renlenex.app.feature.exams.CandidatesViewModel
import online.renlenex.app.feature.exams.ExamPapersViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// The store, library and exam ViewModels of the feature module. Each one resolves its
// repositories and data changes from the Koin scope and passes them to the ViewModel's
// constructor; route arguments arrive as destructured parameters.
val featureModule = module {
    // Exams
    viewModel { (examId: Long) -> CandidatesViewModel(examId, get(), get(), get(), get(), get(), get()) }
    // The examId comes before the classId. Both are Long, so a swapped pair still resolves and
    // silently loads the wrong papers.
    viewModel { (examId: Long, classId: Long) -> ExamPapersViewModel(examId, classId, get(), get(), get(), get()) }
}
