package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.LibraryRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.branch.BranchListViewModel
import online.renlenex.app.feature.dashboard.DashboardViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.parent.ParentClaimViewModel
import online.renlenex.app.feature.parent.ParentViewModel
import online.renlenex.app.feature.students.StudentListViewModel
import online.renlenex.app.feature.students.add.AddStudentViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Every get() in this module is resolved only when a screen first requests its ViewModel. A
 * binding missing from the other loaded modules therefore fails at that moment, not at app start.
 * Each viewModel entry is a factory that yields one instance per ViewModelStore owner, and that
 * instance is kept across configuration changes.
 */
val featureModule = module {
    // ── Auth ─────────────────────────────────────────────────────────────────
    viewModel {
        LoginViewModel(
            loginUseCase = get<LoginUseCase>(),
        )
    }
    viewModel {
        // The untyped get() for dc takes its type from the constructor parameter, so changing that
        // parameter's type changes which binding is looked up.
        RegisterViewModel(
            registerUseCase = get<RegisterUseCase>(),
            setupRepository = get<SetupRepository>(),
            dc              = get(),
        )
    }
    viewModel { ForgotPasswordViewModel(authRepository = get<AuthRepository>()) }

    // ── Onboarding / First-Run ────────────────────────────────────────────────
    viewModel {
        // Same untyped dc lookup as the register screen, resolved by the parameter's declared
        // type.
        WelcomeViewModel(
            setupRepository = get<SetupRepository>(),
            dc              = get(),
        )
    }
    viewModel {
        FirstRunViewModel(
            setupRepository = get<SetupRepository>(),
            authRepository  = get<AuthRepository>(),
            campusRepository = get<CampusRepository>(),
            firstRunStorage = get<FirstRunStorage>(),
            dc              = get(),
        )
    }

    // ── Dashboard ─────────────────────────────────────────────────────────────
    viewModel {
        BranchListViewModel(
            campusRepository = get<CampusRepository>(),
            authRepository   = get<AuthRepository>(),
            organizationRepository = get<OrganizationRepository>(),
        )
    }
    viewModel {
        // The untyped dc lookup follows the constructor parameter's type, while the student
        // screens below request DataChanges explicitly.
        DashboardViewModel(
            dashboardRepository = get<DashboardRepository>(),
            campusRepository    = get<CampusRepository>(),
            authRepository      = get<AuthRepository>(),
            attendanceRepository = get<AttendanceRepository>(),
            timetableRepository  = get<TimetableRepository>(),
            dc = get(),
        )
    }
    viewModel {
        ParentViewModel(
            parentRepository = get<ParentRepository>(),
            authRepository   = get<AuthRepository>(),
            libraryRepository = get<LibraryRepository>(),
        )
    }
    viewModel {
        ParentClaimViewModel(
            authRepository = get<AuthRepository>(),
        )
    }

    // ── Students ──────────────────────────────────────────────────────────────
    viewModel {
        // All nine dependencies are resolved when this ViewModel is built, so it cannot be created
        // unless every one of them is bound.
        StudentListViewModel(
            studentRepository = get<StudentRepository>(),
            campusRepository  = get<CampusRepository>(),
            authRepository    = get<AuthRepository>(),
            feeRepository     = get<FeeRepository>(),
            dc                = get<online.renlenex.app.core.session.DataChanges>(),
            notificationRepository = get<NotificationRepository>(),
            parentRepository  = get<ParentRepository>(),
            dashboardRepository = get<DashboardRepository>(),
            attendanceRepository = get<AttendanceRepository>(),
        )
    }
    // Parameters: (preselected class id, student id being edited)
    viewModel { (preselectedClassId: Long, editStudentId: Long) ->
        AddStudentViewModel(
            preselectedClassId = preselectedClassId,
            editStudentId      = editStudentId,
            studentRepository = get<StudentRepository>(),
            uploadRepository  = get<UploadRepository>(),
            campusRepository  = get<CampusRepository>(),
            authRepository    = get<AuthRepository>(),
            dc                = get<online.renlenex.app.core.session.DataChanges>(),
        )
    }

}
