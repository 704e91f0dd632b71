package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.classes.assign.AssignStudentViewModel
import online.renlenex.app.feature.classes.detail.ClassDetailViewModel
import online.renlenex.app.feature.classes.edit.EditClassViewModel
import online.renlenex.app.feature.exams.MarksEntryViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Koin view model definitions. Each one reads its arguments from the
// parameters holder, resolves its repositories and shared helpers from the
// scope, and returns the new view model.
val featureModule: Module = module {

    // ── Exams ─────────────────────────────────────────────────────────────
    viewModel { (examId: Long, classId: Long, paperId: Long) ->
        MarksEntryViewModel(
            examId,
            classId,
            // A paper id of zero or less means no paper is selected.
            paperId.takeIf { it > 0L },
            get<ExamRepository>(),
            get<DataChanges>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
        )
    }

    // ── Classes ───────────────────────────────────────────────────────────
    viewModel {
        // No parameters are read here, so this view model can be resolved without parametersOf.
        AddClassViewModel(
            get<ClassRepository>(),
            get<EmployeeRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
    // The class id is read only from the parameters holder, so callers must pass it with
    // parametersOf. Resolving this view model without a parameter fails at runtime.
    viewModel { (classId: Long) ->
        EditClassViewModel(
            classId,
            get<ClassRepository>(),
            get<EmployeeRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
    // This view model has the most dependencies in this module. Each get resolves one definition
    // by type, so every repository listed must be declared in a loaded module, or creation fails
    // at runtime.
    viewModel { (classId: Long) ->
        ClassDetailViewModel(
            classId,
            get<ClassRepository>(),
            get<StudentRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<ExamRepository>(),
            get<TimetableRepository>(),
            get<TransportRepository>(),
            get<HomeworkRepository>(),
            get<DataChanges>(),
        )
    }
    // The class id is passed through unchanged, unlike the paper id above. Zero or a negative
    // value reaches the view model as given.
    viewModel { (classId: Long) ->
        AssignStudentViewModel(
            classId,
            get<ClassRepository>(),
            get<StudentRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
}
