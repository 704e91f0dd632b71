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
import online.renlenex.app.feature.fees.invoices.InvoiceListViewModel
import online.renlenex.app.feature.fees.publish.PublishInvoicesViewModel
import online.renlenex.app.feature.fees.structure.FeeStructureViewModel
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

    // ── Fees ──────────────────────────────────────────────────────────────
    viewModel { (classId: Long) ->
        FeeStructureViewModel(
            classId,
            get<FeeRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }

    // ── Fee invoices ────────────────────────────────────────────────────
    viewModel {
        // No parameters are read, so publishing is not tied to a class id, unlike the fee
        // structure screen.
        PublishInvoicesViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
            get<NotificationRepository>(),
        )
    }
    // Unlike the other definitions here, this one is given no DataChanges.
    viewModel {
        InvoiceListViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
        )
    }
}
