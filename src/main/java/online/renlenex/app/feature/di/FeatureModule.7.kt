package online.renlenex.app.feature.di

import online.renlenex.app.feature.exams.CreateExamViewModel
import online.renlenex.app.feature.exams.ExamDetailViewModel
import online.renlenex.app.feature.exams.ExamReviewViewModel
import online.renlenex.app.feature.exams.NewExamViewModel
import online.renlenex.app.feature.exams.ResultRunsViewModel
import online.renlenex.app.feature.exams.SchemeEditorViewModel
import online.renlenex.app.feature.exams.SchemesViewModel
import online.renlenex.app.feature.exams.StudentSubjectsViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val featureModule = module {
    // ─── Exams: configuration (schemes + result runs) ────────────────────
    viewModel { SchemesViewModel(get(), get(), get()) }
    viewModel { ResultRunsViewModel(get(), get(), get(), get()) }
    viewModel { StudentSubjectsViewModel(get(), get(), get(), get()) }
    // A non-positive scheme id is passed on as null.
    viewModel { (schemeId: Long) -> SchemeEditorViewModel(schemeId.takeIf { it > 0L }, get(), get(), get(), get()) }

    // ─── Exams: creation wizard + review ─────────────────────────────────
    viewModel { NewExamViewModel(get(), get(), get(), get(), get()) }
    // The creation wizard can be opened with or without a parameter. If no parameter of the
    // expected type is supplied, null is passed on.
    viewModel { params -> CreateExamViewModel(params.getOrNull(), get(), get(), get(), get(), get()) }
    // A destructured parameter is required. Resolving without a Long parameter fails when the view
    // model is created.
    viewModel { (examId: Long) -> ExamReviewViewModel(examId, get(), get(), get(), get(), get()) }
    viewModel { (examId: Long) -> ExamDetailViewModel(examId, get(), get(), get(), get(), get()) }
}
