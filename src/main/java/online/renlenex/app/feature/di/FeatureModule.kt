package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.MeRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase
import online.renlenex.app.feature.attendance.AttendanceHomeViewModel
import online.renlenex.app.feature.attendance.StaffAttendanceViewModel
import online.renlenex.app.feature.attendance.StudentAttendanceViewModel
import online.renlenex.app.feature.auth.delete.DeleteAccountViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.password.ChangePasswordViewModel
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.parent.ParentClaimViewModel
import online.renlenex.app.feature.payroll.MyPayslipsViewModel
import online.renlenex.app.feature.payroll.PayrollHomeViewModel
import online.renlenex.app.feature.payroll.SalaryRunViewModel
import online.renlenex.app.feature.payroll.StaffSalaryViewModel
import online.renlenex.app.feature.staff.StaffListViewModel
import online.renlenex.app.feature.staff.add.AddStaffViewModel
import online.renlenex.app.feature.staff.detail.StaffDetailViewModel
import online.renlenex.app.feature.staff.edit.EditStaffViewModel
import online.renlenex.app.feature.staff.profile.StaffProfileViewModel
import online.renlenex.app.feature.subscription.SubscriptionTracker
import online.renlenex.app.feature.users.UsersViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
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
        // The untyped get() for dataChanges takes its type from the constructor parameter, so
        // changing that parameter's type changes which binding is looked up.
        RegisterViewModel(
            registerUseCase = get<RegisterUseCase>(),
            setupRepository = get<SetupRepository>(),
            dataChanges     = get(),
        )
    }
    viewModel { ForgotPasswordViewModel(authRepository = get<AuthRepository>()) }
    viewModel {
        ChangePasswordViewModel(get())
    }
    viewModel {
        DeleteAccountViewModel(get())
    }

    // ── Onboarding / First-Run ────────────────────────────────────────────────
    viewModel {
        // Same untyped dataChanges lookup as the register screen, resolved by the parameter's
        // declared type.
        WelcomeViewModel(
            setupRepository = get<SetupRepository>(),
            dataChanges     = get(),
        )
    }
    viewModel {
        FirstRunViewModel(
            setupRepository = get<SetupRepository>(),
            authRepository  = get<AuthRepository>(),
            campusRepository = get<CampusRepository>(),
            storage         = get<FirstRunStorage>(),
            dataChanges     = get(),
        )
    }

    // ── Parent ────────────────────────────────────────────────────────────────
    viewModel {
        ParentClaimViewModel(
            authRepository = get<AuthRepository>(),
        )
    }

    // ── Staff, users, attendance and payroll ─────────────────────────────────
    viewModel { createStaffListViewModel(this, it) }
    viewModel { createStaffProfileViewModel(this, it) }
    viewModel { createAddStaffViewModel(this, it) }
    viewModel { createStaffDetailViewModel(this, it) }
    viewModel { createEditStaffViewModel(this, it) }
    // Each plain get() is resolved from its constructor parameter's type, so these view models are
    // rebuilt per owner from the module's singletons.
    viewModel {
        UsersViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel {
        StudentAttendanceViewModel(get(), get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel {
        AttendanceHomeViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel { StaffAttendanceViewModel(get(), get(), get(), get<DataChanges>()) }
    viewModel { PayrollHomeViewModel(get(), get(), get(), get()) }
    // Ids here are passed through unchanged, without the scheme editor's non-positive check.
    viewModel { (runId: Long) -> SalaryRunViewModel(runId, get(), get(), get()) }
    viewModel { (employeeId: Long) -> StaffSalaryViewModel(employeeId, get(), get()) }
    viewModel { createMyPayslipsViewModel(this, it) }

    // ── Subscription ──────────────────────────────────────────────────────────
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { createSubscriptionTracker(this, it) }
}

/**
 * Definition parameters are ignored; the tracker depends only on SubscriptionRepository.
 */
private fun createSubscriptionTracker(scope: Scope, parameters: ParametersHolder): SubscriptionTracker =
    SubscriptionTracker(repository = scope.get<SubscriptionRepository>())

/**
 * Parameters are ignored; all seven dependencies come from the scope, in the constructor's
 * positional order.
 */
private fun createStaffListViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): StaffListViewModel =
    StaffListViewModel(
        scope.get<EmployeeRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
        scope.get<DashboardRepository>(),
        scope.get<AttendanceRepository>(),
        scope.get<TimetableRepository>(),
    )

/**
 * Parameters are ignored; only MeRepository is resolved.
 */
private fun createStaffProfileViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): StaffProfileViewModel =
    StaffProfileViewModel(scope.get<MeRepository>())

private fun createAddStaffViewModel(scope: Scope, holder: ParametersHolder): AddStaffViewModel = AddStaffViewModel(scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null), scope.get<UploadRepository>(UploadRepository::class, null, null))

/**
 * Index 0 must hold a non-null Long, and it is the only caller-supplied parameter here. Every
 * other argument comes from unqualified bindings in the scope.
 */
private fun createStaffDetailViewModel(scope: Scope, holder: ParametersHolder): StaffDetailViewModel = StaffDetailViewModel(holder.elementAt<Long>(0, Long::class), scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<AttendanceRepository>(AttendanceRepository::class, null, null), scope.get<CertificateRepository>(CertificateRepository::class, null, null), scope.get<IdCardRepository>(IdCardRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * Same contract as the detail factory: one non-null Long at index 0. Note that the repository
 * arguments are in a different order from the add factory, so match the constructor rather than
 * copying that call.
 */
private fun createEditStaffViewModel(scope: Scope, holder: ParametersHolder): EditStaffViewModel = EditStaffViewModel(holder.elementAt<Long>(0, Long::class), scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null), scope.get<UploadRepository>(UploadRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null))

private fun createMyPayslipsViewModel(scope: Scope, parameters: ParametersHolder): MyPayslipsViewModel =
    MyPayslipsViewModel(meRepository = scope.get<MeRepository>())
