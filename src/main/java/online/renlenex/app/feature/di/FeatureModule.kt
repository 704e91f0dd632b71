package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase
import online.renlenex.app.feature.auth.delete.DeleteAccountViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.password.ChangePasswordViewModel
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.calendar.SchoolCalendarViewModel
import online.renlenex.app.feature.homework.HomeworkTodayViewModel
import online.renlenex.app.feature.homework.HomeworkViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.parent.ParentClaimViewModel
import online.renlenex.app.feature.subscription.SubscriptionTracker
import online.renlenex.app.feature.timetable.ClassTimetableViewModel
import online.renlenex.app.feature.timetable.CoverViewModel
import online.renlenex.app.feature.timetable.FreeTeachersViewModel
import online.renlenex.app.feature.timetable.MyWeekViewModel
import online.renlenex.app.feature.timetable.SchoolDayViewModel
import online.renlenex.app.feature.timetable.TimetableHomeViewModel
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

    // ── Timetable, calendar, homework ─────────────────────────────────────────
    viewModel { createCoverViewModel(this, it) }
    viewModel { createClassTimetableViewModel(this, it) }
    viewModel { createSchoolDayViewModel(this, it) }
    viewModel { createMyWeekViewModel(this, it) }
    viewModel { createFreeTeachersViewModel(this, it) }
    viewModel {
        TimetableHomeViewModel(
            get<TimetableRepository>(), get<CampusRepository>(), get<EmployeeRepository>(),
            get<AuthRepository>(), get<CalendarRepository>(), get<DataChanges>(),
        )
    }
    viewModel { SchoolCalendarViewModel(get<CalendarRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>()) }
    viewModel {
        HomeworkTodayViewModel(
            get<HomeworkRepository>(), get<CalendarRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>(),
        )
    }
    viewModel { (initialClassId: Long?) ->
        HomeworkViewModel(
            get<HomeworkRepository>(), get<UploadRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>(),
            initialClassId,
        )
    }

    // ── Subscription ──────────────────────────────────────────────────────────
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { createSubscriptionTracker(this, it) }
}

/**
 * Definition parameters are ignored; the tracker depends only on SubscriptionRepository.
 */
private fun createSubscriptionTracker(scope: Scope, parameters: ParametersHolder): SubscriptionTracker =
    SubscriptionTracker(repository = scope.get<SubscriptionRepository>())

private fun createCoverViewModel(scope: Scope, holder: ParametersHolder): CoverViewModel = CoverViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

private fun createClassTimetableViewModel(scope: Scope, holder: ParametersHolder): ClassTimetableViewModel = ClassTimetableViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<ClassRepository>(ClassRepository::class, null, null), scope.get<ExamRepository>(ExamRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

private fun createSchoolDayViewModel(scope: Scope, holder: ParametersHolder): SchoolDayViewModel = SchoolDayViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * Needs only the timetable repository and DataChanges, with no campus or auth repository.
 */
private fun createMyWeekViewModel(scope: Scope, holder: ParametersHolder): MyWeekViewModel = MyWeekViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * Unlike the other timetable factories, this one is given no DataChanges, so the view model cannot
 * receive it through this factory.
 */
private fun createFreeTeachersViewModel(scope: Scope, holder: ParametersHolder): FreeTeachersViewModel = FreeTeachersViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null))
