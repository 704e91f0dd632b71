/*
 * Declares the Koin module that builds every feature screen's view model from the app's
 * repositories, use cases, the shared DataChanges binding and FirstRunStorage. Each definition
 * body runs only when its view model or singleton is requested. Its get() calls then resolve
 * against bindings that other modules must supply. Screens pass runtime values such as ids, a
 * borrower or import type, an ID-card subject or an editing flag, and the definitions read these
 * by position, either by destructuring the lambda argument or through small private factory
 * functions that take the Scope and the ParametersHolder. Several definitions turn an id of zero
 * or less into null before it reaches the constructor. StoreAvailability and SubscriptionTracker
 * are the only two definitions declared with single, so each is created once and shared by
 * everything that resolves it.
 */
package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.ImportRepository
import online.renlenex.app.domain.repository.LibraryRepository
import online.renlenex.app.domain.repository.MeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.StoreRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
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
import online.renlenex.app.feature.branch.BranchListViewModel
import online.renlenex.app.feature.calendar.SchoolCalendarViewModel
import online.renlenex.app.feature.certificates.CertificateRegisterViewModel
import online.renlenex.app.feature.certificates.IssueCertificateViewModel
import online.renlenex.app.feature.classes.ClassListViewModel
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.classes.assign.AssignStudentViewModel
import online.renlenex.app.feature.classes.detail.ClassDetailViewModel
import online.renlenex.app.feature.classes.edit.EditClassViewModel
import online.renlenex.app.feature.dashboard.DashboardViewModel
import online.renlenex.app.feature.exams.BoardSetupViewModel
import online.renlenex.app.feature.exams.CandidatesViewModel
import online.renlenex.app.feature.exams.CreateExamViewModel
import online.renlenex.app.feature.exams.ExamDetailViewModel
import online.renlenex.app.feature.exams.ExamPapersViewModel
import online.renlenex.app.feature.exams.ExamReviewViewModel
import online.renlenex.app.feature.exams.ExamsHubViewModel
import online.renlenex.app.feature.exams.ExamsViewModel
import online.renlenex.app.feature.exams.FinalResultViewModel
import online.renlenex.app.feature.exams.GradeScaleViewModel
import online.renlenex.app.feature.exams.MarksEntryViewModel
import online.renlenex.app.feature.exams.NewExamViewModel
import online.renlenex.app.feature.exams.PassRuleViewModel
import online.renlenex.app.feature.exams.ReportCardViewModel
import online.renlenex.app.feature.exams.ResultRunsViewModel
import online.renlenex.app.feature.exams.SchemeEditorViewModel
import online.renlenex.app.feature.exams.SchemesViewModel
import online.renlenex.app.feature.exams.StudentSubjectsViewModel
import online.renlenex.app.feature.exams.SubjectsByClassViewModel
import online.renlenex.app.feature.exams.TeacherExamsViewModel
import online.renlenex.app.feature.fees.charges.ChargeItemsViewModel
import online.renlenex.app.feature.fees.collect.FamilyCollectViewModel
import online.renlenex.app.feature.fees.collections.CollectionsViewModel
import online.renlenex.app.feature.fees.invoices.InvoiceListViewModel
import online.renlenex.app.feature.fees.nonpayers.NonPayersViewModel
import online.renlenex.app.feature.fees.plan.FeePlanViewModel
import online.renlenex.app.feature.fees.publish.PublishInvoicesViewModel
import online.renlenex.app.feature.fees.structure.FeeStructureViewModel
import online.renlenex.app.feature.homework.HomeworkTodayViewModel
import online.renlenex.app.feature.homework.HomeworkViewModel
import online.renlenex.app.feature.idcards.IdCardSubject
import online.renlenex.app.feature.idcards.IdCardsViewModel
import online.renlenex.app.feature.library.BorrowerLibraryViewModel
import online.renlenex.app.feature.library.LibraryCatalogueViewModel
import online.renlenex.app.feature.library.LibraryHomeViewModel
import online.renlenex.app.feature.library.LibraryOverdueViewModel
import online.renlenex.app.feature.library.MyBooksViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.organization.OrgProfileViewModel
import online.renlenex.app.feature.organization.banks.AddEditBankViewModel
import online.renlenex.app.feature.organization.banks.BankAccountsViewModel
import online.renlenex.app.feature.organization.detail.OrgDetailViewModel
import online.renlenex.app.feature.organization.fees.FeePreferencesViewModel
import online.renlenex.app.feature.organization.rules.RulesViewModel
import online.renlenex.app.feature.organization.services.OptionalServicesViewModel
import online.renlenex.app.feature.parent.ParentClaimViewModel
import online.renlenex.app.feature.parent.ParentViewModel
import online.renlenex.app.feature.payroll.MyPayslipsViewModel
import online.renlenex.app.feature.payroll.PayrollHomeViewModel
import online.renlenex.app.feature.payroll.SalaryRunViewModel
import online.renlenex.app.feature.payroll.StaffSalaryViewModel
import online.renlenex.app.feature.staff.StaffListViewModel
import online.renlenex.app.feature.staff.add.AddStaffViewModel
import online.renlenex.app.feature.staff.detail.StaffDetailViewModel
import online.renlenex.app.feature.staff.edit.EditStaffViewModel
import online.renlenex.app.feature.staff.profile.StaffProfileViewModel
import online.renlenex.app.feature.store.StoreAvailability
import online.renlenex.app.feature.store.StoreCountViewModel
import online.renlenex.app.feature.store.StoreDeliveriesViewModel
import online.renlenex.app.feature.store.StoreHomeViewModel
import online.renlenex.app.feature.store.StoreIssueViewModel
import online.renlenex.app.feature.store.StoreItemFormViewModel
import online.renlenex.app.feature.store.StoreItemViewModel
import online.renlenex.app.feature.store.StoreItemsViewModel
import online.renlenex.app.feature.store.StoreKitFormViewModel
import online.renlenex.app.feature.store.StoreKitsViewModel
import online.renlenex.app.feature.store.StorePickerViewModel
import online.renlenex.app.feature.store.StoreReceiveViewModel
import online.renlenex.app.feature.store.StoreReportViewModel
import online.renlenex.app.feature.store.StudentStoreViewModel
import online.renlenex.app.feature.students.StudentListViewModel
import online.renlenex.app.feature.students.add.AddStudentViewModel
import online.renlenex.app.feature.students.bulk.BulkUploadViewModel
import online.renlenex.app.feature.students.detail.StudentDetailViewModel
import online.renlenex.app.feature.students.duplicates.DuplicateGuardiansViewModel
import online.renlenex.app.feature.students.family.LinkFamilyViewModel
import online.renlenex.app.feature.students.promote.PromotionViewModel
import online.renlenex.app.feature.subjects.SubjectEditViewModel
import online.renlenex.app.feature.subjects.SubjectsViewModel
import online.renlenex.app.feature.subscription.SubscriptionTracker
import online.renlenex.app.feature.subscription.SubscriptionViewModel
import online.renlenex.app.feature.timetable.ClassTimetableViewModel
import online.renlenex.app.feature.timetable.CoverViewModel
import online.renlenex.app.feature.timetable.FreeTeachersViewModel
import online.renlenex.app.feature.timetable.MyWeekViewModel
import online.renlenex.app.feature.timetable.SchoolDayViewModel
import online.renlenex.app.feature.timetable.TimetableHomeViewModel
import online.renlenex.app.feature.transport.FaresViewModel
import online.renlenex.app.feature.transport.RouteViewModel
import online.renlenex.app.feature.transport.StopPickerViewModel
import online.renlenex.app.feature.transport.TransportHomeViewModel
import online.renlenex.app.feature.transport.VehiclesViewModel
import online.renlenex.app.feature.users.UsersViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import online.renlenex.app.feature.messaging.MessagingViewModel
import online.renlenex.app.feature.messaging.QuickSendViewModel
import online.renlenex.app.feature.messaging.thread.ThreadViewModel
import online.renlenex.app.feature.notifications.NotificationSettingsViewModel

/**
 * Every viewModel entry is a factory: Koin builds a new instance each time a ViewModel owner asks
 * for one, and the owner's store keeps it from then on. The two single entries build one instance
 * per Koin container instead. The order of entries inside the block does not matter for
 * resolution, because each body looks up its dependencies only when it runs.
 */
val featureModule = module {
    // ── Auth ─────────────────────────────────────────────────────────────────
    viewModel {
        // The explicit type argument pins the lookup to the LoginUseCase binding, whatever the
        // constructor's parameter type may be.
        LoginViewModel(
            loginUseCase = get<LoginUseCase>(),
        )
    }
    // Named arguments tie each value to a constructor parameter by name, so reordering the
    // constructor's parameters leaves this call working. Renaming a parameter, though, breaks
    // compilation here.
    viewModel {
        // The untyped get() for dataChanges takes its type from the constructor parameter, so
        // changing that parameter's type changes which binding is looked up.
        RegisterViewModel(
            registerUseCase = get<RegisterUseCase>(),
            setupRepository = get<SetupRepository>(),
            dataChanges     = get(),
        )
    }
    // Uses the same named, explicitly typed pattern on one line, with the auth repository as the
    // only dependency.
    viewModel { ForgotPasswordViewModel(authRepository = get<AuthRepository>()) }
    // A single positional, untyped get() takes its type from the constructor's first parameter. If
    // the constructor gains a parameter without a default, this call stops compiling rather than
    // resolving something else.
    viewModel {
        ChangePasswordViewModel(get())
    }
    // Uses the same one-argument untyped lookup as the password-change screen, so the binding that
    // is resolved follows the constructor's declared parameter type.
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
    // This is the widest onboarding definition: three repositories, the FirstRunStorage binding
    // and the untyped DataChanges lookup. FirstRunStorage must be bound elsewhere, or opening this
    // screen fails at resolution time.
    viewModel {
        FirstRunViewModel(
            setupRepository = get<SetupRepository>(),
            authRepository  = get<AuthRepository>(),
            campusRepository = get<CampusRepository>(),
            storage         = get<FirstRunStorage>(),
            dataChanges     = get(),
        )
    }

    // ── Branch picker ─────────────────────────────────────────────────────────
    viewModel {
        // Named arguments let the campus, auth and organization repositories appear in any order.
        // Each one is still pinned to its binding by its type argument.
        BranchListViewModel(
            campusRepository = get<CampusRepository>(),
            authRepository   = get<AuthRepository>(),
            organizationRepository = get<OrganizationRepository>(),
        )
    }

    // ── Timetable, calendar, homework ─────────────────────────────────────────
    viewModel { createCoverViewModel(this, it) }
    // Definitions written as createX(this, it) hand the definition's Scope and ParametersHolder to
    // a private top-level factory. That factory resolves exactly what an inline body would, and
    // keeping the construction there leaves the module block short.
    viewModel { createClassTimetableViewModel(this, it) }
    viewModel { createSchoolDayViewModel(this, it) }
    // This factory gives the weekly view only the timetable repository and DataChanges, with no
    // campus or auth lookup, unlike the other timetable screens.
    viewModel { createMyWeekViewModel(this, it) }
    viewModel { createFreeTeachersViewModel(this, it) }
    viewModel {
        // The arguments are positional but explicitly typed, so they must follow the constructor's
        // order. Swapping two of them with different types is a compile error rather than a silent
        // wrong injection.
        TimetableHomeViewModel(
            get<TimetableRepository>(), get<CampusRepository>(), get<EmployeeRepository>(),
            get<AuthRepository>(), get<CalendarRepository>(), get<DataChanges>(),
        )
    }
    // Follows the same positional typed pattern, with the calendar repository first and
    // DataChanges last.
    viewModel { SchoolCalendarViewModel(get<CalendarRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>()) }
    viewModel {
        // Passes five typed dependencies in constructor order. The homework repository leads and
        // the shared DataChanges comes last.
        HomeworkTodayViewModel(
            get<HomeworkRepository>(), get<CalendarRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>(),
        )
    }
    // The destructured value is the first definition parameter. It is passed last, after the five
    // resolved dependencies, so the caller supplies only the initial class id, and every
    // repository comes from the container.
    viewModel { (initialClassId: Long?) ->
        HomeworkViewModel(
            get<HomeworkRepository>(), get<UploadRepository>(), get<CampusRepository>(), get<AuthRepository>(), get<DataChanges>(),
            initialClassId,
        )
    }

    // ── Staff, users, attendance and payroll ─────────────────────────────────
    viewModel { createStaffListViewModel(this, it) }
    viewModel { createStaffProfileViewModel(this, it) }
    viewModel { createAddStaffViewModel(this, it) }
    viewModel { createStaffDetailViewModel(this, it) }
    viewModel { createEditStaffViewModel(this, it) }
    viewModel {
        // Untyped get() calls take their types from whatever the constructor declares at each
        // position, so they follow the constructor if it is reordered. Only the last lookup is
        // pinned to DataChanges, so that parameter must stay DataChanges or a supertype of it.
        UsersViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel {
        // Six dependencies: five inferred from the constructor's parameter types, and DataChanges
        // pinned last.
        StudentAttendanceViewModel(get(), get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel {
        // Uses the same inferred-then-pinned pattern with four inferred lookups ahead of
        // DataChanges.
        AttendanceHomeViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    // Staff attendance uses three inferred lookups followed by the pinned DataChanges.
    viewModel { StaffAttendanceViewModel(get(), get(), get(), get<DataChanges>()) }
    // All four dependencies are inferred from the constructor, and no definition parameter is
    // read.
    viewModel { PayrollHomeViewModel(get(), get(), get(), get()) }
    // The run id is the first definition parameter and the first constructor argument. A caller
    // that opens this screen without passing a Long makes resolution fail.
    viewModel { (runId: Long) -> SalaryRunViewModel(runId, get(), get(), get()) }
    // Takes the employee id from the first definition parameter, followed by two dependencies
    // inferred from the constructor.
    viewModel { (employeeId: Long) -> StaffSalaryViewModel(employeeId, get(), get()) }
    // The factory wires the payslip list to MeRepository only, passed by name.
    viewModel { createMyPayslipsViewModel(this, it) }

    // ── Parent ────────────────────────────────────────────────────────────────
    viewModel {
        // The claim screen depends only on the auth repository, pinned by its type argument.
        ParentClaimViewModel(
            authRepository = get<AuthRepository>(),
        )
    }
    viewModel {
        // The library repository is passed under the name library, beside the parent and auth
        // repositories, so the parent view can reach library data too.
        ParentViewModel(
            repository = get<ParentRepository>(),
            authRepository = get<AuthRepository>(),
            library = get<LibraryRepository>(),
        )
    }

    // ── Students ──────────────────────────────────────────────────────────────
    viewModel {
        // This definition wires the widest set of the list screens: nine named dependencies
        // covering students, fees, notifications, parents, dashboard and attendance. All are
        // resolved on every creation, so each binding must exist even if the screen never touches
        // it.
        StudentListViewModel(
            studentRepository = get<StudentRepository>(),
            campusRepository  = get<CampusRepository>(),
            authRepository    = get<AuthRepository>(),
            feeRepository     = get<FeeRepository>(),
            dataChanges       = get<DataChanges>(),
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
            dataChanges       = get<DataChanges>(),
        )
    }

    // The factory reads one Long from the definition parameters as the student id. It then
    // resolves fourteen repositories for the detail screen.
    viewModel { createStudentDetailViewModel(this, it) }
    // The promotion factory reads no definition parameters. It resolves class, student and
    // promotion repositories plus campus, auth and DataChanges.
    viewModel { createPromotionViewModel(this, it) }
    // This factory resolves parent, auth, campus and DataChanges. No runtime value is needed.
    viewModel { createDuplicateGuardiansViewModel(this, it) }
    // Reads a Long from the first definition parameter and passes it with the student repository
    // and DataChanges.
    viewModel { createLinkFamilyViewModel(this, it) }
    // The first definition parameter must be an ImportType, because the factory reads it with
    // component1<ImportType>().
    viewModel { createBulkUploadViewModel(this, it) }

    // ── Classes ───────────────────────────────────────────────────────────
    viewModel { createClassListViewModel(this, it) }
    // The add form takes no runtime value. It needs the employee repository alongside the class
    // repository, with DataChanges last.
    viewModel {
        AddClassViewModel(
            get<ClassRepository>(),
            get<EmployeeRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
    // The class id comes first, followed by the same five typed dependencies the add form uses, in
    // the same order.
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
    // The class id is followed by nine typed dependencies spanning students, exams, timetable,
    // transport and homework, in constructor order.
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
    // The class id is destructured from the first definition parameter and passed first, ahead of
    // the class, student, campus, auth and DataChanges lookups.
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
    // ── Fees / Organization ────────────────────────────────────────────────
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
        // The publish screen is the only invoice screen here given NotificationRepository, and it
        // is passed last after DataChanges.
        PublishInvoicesViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
            get<NotificationRepository>(),
        )
    }
    viewModel {
        // Unlike the publish screen, the invoice list gets neither DataChanges nor
        // NotificationRepository.
        InvoiceListViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
        )
    }
    viewModel {
        // Three dependencies, all inferred from the constructor's parameter types.
        CollectionsViewModel(get(), get(), get())
    }
    viewModel {
        // Four inferred dependencies, then DataChanges pinned as the fifth argument.
        NonPayersViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    // The fee plan factory ignores the definition parameters and resolves five typed dependencies.
    viewModel { createFeePlanViewModel(this, it) }
    viewModel { createOrgProfileViewModel(this, it) }
    viewModel { createOrgDetailViewModel(this, it) }
    viewModel { createFeePreferencesViewModel(this, it) }
    viewModel { createBankAccountsViewModel(this, it) }
    // The factory reads a Long bank id from the first definition parameter and maps zero or less
    // to null. For example, 0 passes null, while 42 passes 42.
    viewModel { createAddEditBankViewModel(this, it) }
    viewModel { createRulesViewModel(this, it) }
    viewModel { createOptionalServicesViewModel(this, it) }
    viewModel { createChargeItemsViewModel(this, it) }
    // The caller must pass two Long values, in the order the factory reads them, before the fee,
    // auth, campus, DataChanges and notification lookups.
    viewModel { createFamilyCollectViewModel(this, it) }

    // ── Messaging, notification settings ─────────────────────────────────────
    viewModel { createNotificationSettingsViewModel(this, it) }
    // The messaging factory combines notification, student and organization repositories with
    // auth, campus and DataChanges.
    viewModel { createMessagingViewModel(this, it) }
    viewModel { createThreadViewModel(this, it) }
    viewModel { createQuickSendViewModel(this, it) }

    // ── Certificates, ID cards ────────────────────────────────────────────────
    viewModel {
        // Two inferred dependencies and a pinned DataChanges. No runtime value is read.
        CertificateRegisterViewModel(get(), get(), get<DataChanges>())
    }
    // The two ids are positional and come first. Kotlin allows named arguments after them, so the
    // six repositories can be matched by name.
    viewModel { (studentId: Long, employeeId: Long) ->
        IssueCertificateViewModel(
            studentId,
            employeeId,
            certificateRepository = get(),
            studentRepository = get(),
            employeeRepository = get(),
            campusRepository = get(),
            authRepository = get(),
            dataChanges = get<DataChanges>(),
        )
    }
    // The caller passes the class id first and an IdCardSubject second. A class id of 0 or -3
    // becomes null, while 8 stays 8 and is used as the preselected class.
    viewModel { (classId: Long, subject: IdCardSubject) ->
        IdCardsViewModel(
            // A non-positive class id means no class filter.
            preselectedClassId = classId.takeIf { it > 0L },
            initialSubject = subject,
            studentRepository = get(),
            employeeRepository = get(),
            idCardRepository = get(),
            campusRepository = get(),
            authRepository = get(),
        )
    }

    // ── Library ───────────────────────────────────────────────────────────────
    viewModel { createLibraryHomeViewModel(this, it) }
    // Four dependencies inferred from the catalogue constructor's parameter types.
    viewModel { LibraryCatalogueViewModel(get(), get(), get(), get()) }
    // The overdue list uses the same four-argument inferred pattern with no runtime parameter.
    viewModel { LibraryOverdueViewModel(get(), get(), get(), get()) }
    // The borrowed-books list takes one dependency, inferred from the constructor.
    viewModel { MyBooksViewModel(get()) }
    // The borrower type must be passed before the id. Both are forwarded first, and two inferred
    // dependencies follow.
    viewModel { (type: BorrowerType, id: Long) -> BorrowerLibraryViewModel(type, id, get(), get()) }

    // ── Store ─────────────────────────────────────────────────────────────────
    single { createStoreAvailability(this, it) }
    // The picker factory passes store, auth and campus by name and, unlike the other store
    // screens, omits DataChanges.
    viewModel { createStorePickerViewModel(this, it) }
    // The item-form factory resolves store, auth, campus and DataChanges, passed by name.
    viewModel { createStoreItemFormViewModel(this, it) }
    // The receive screen's factory uses the same four named dependencies as the item form.
    viewModel { createStoreReceiveViewModel(this, it) }
    // The count screen is wired with store, auth, campus and DataChanges.
    viewModel { createStoreCountViewModel(this, it) }
    // The kit form is the only store factory that also resolves ClassRepository, passed as
    // classRepository.
    viewModel { createStoreKitFormViewModel(this, it) }
    // The store home gets the standard four store dependencies by name.
    viewModel { createStoreHomeViewModel(this, it) }
    // The item list is built from the same four named store dependencies.
    viewModel { createStoreItemsViewModel(this, it) }
    // The item id is read by index with an explicit Long class, so the caller must pass it as the
    // first parameter.
    viewModel { createStoreItemViewModel(this, it) }
    // Four inferred dependencies and no runtime parameter.
    viewModel { StoreKitsViewModel(get(), get(), get(), get()) }
    // The kit id comes first, followed by five dependencies inferred from the issue screen's
    // constructor.
    viewModel { (kitId: Long) -> StoreIssueViewModel(kitId, get(), get(), get(), get(), get()) }
    // The deliveries screen takes four inferred dependencies.
    viewModel { StoreDeliveriesViewModel(get(), get(), get(), get()) }
    // The report screen takes four inferred dependencies.
    viewModel { StoreReportViewModel(get(), get(), get(), get()) }
    // The student id is destructured from the first parameter and passed ahead of three inferred
    // dependencies.
    viewModel { (studentId: Long) -> StudentStoreViewModel(studentId, get(), get(), get()) }

    // ── Exams and subjects ───────────────────────────────────────────────────
    viewModel { createSubjectsViewModel(this, it) }
    // The subject edit factory reads the subject id from the first definition parameter before
    // resolving its repositories.
    viewModel { createSubjectEditViewModel(this, it) }
    // The exams list factory resolves exam, campus and auth, and leaves the fourth argument's type
    // to the constructor.
    viewModel { createExamsViewModel(this, it) }
    // The hub factory follows the same four-dependency shape as the exams list.
    viewModel { createExamsHubViewModel(this, it) }
    // The final-result factory resolves exam, campus and auth plus one lookup inferred from the
    // constructor.
    viewModel { createFinalResultViewModel(this, it) }
    // The pass-rule factory uses the same exam, campus, auth and inferred-lookup shape.
    viewModel { createPassRuleViewModel(this, it) }
    // The teacher view's factory resolves exam and attendance repositories but no campus or auth
    // binding.
    viewModel { createTeacherExamsViewModel(this, it) }
    // The report card factory reads a student id and passes only that, the exam repository and the
    // auth repository.
    viewModel { createReportCardViewModel(this, it) }
    // This factory builds the subjects-by-class screen with the same five dependencies as the
    // subjects list.
    viewModel { createSubjectsByClassViewModel(this, it) }
    // The grade scale factory pins DataChanges in fourth place and ClassRepository last.
    viewModel { createGradeScaleViewModel(this, it) }
    // The board setup factory resolves exam, campus and auth plus one inferred lookup.
    viewModel { createBoardSetupViewModel(this, it) }
    // ─── Exams: configuration (schemes + result runs) ────────────────────
    viewModel { SchemesViewModel(get(), get(), get()) }
    // The result runs screen takes four dependencies inferred from its constructor's parameter
    // types.
    viewModel { ResultRunsViewModel(get(), get(), get(), get()) }
    // The student-subjects screen also takes four inferred dependencies, with no runtime value.
    viewModel { StudentSubjectsViewModel(get(), get(), get(), get()) }
    // A non-positive scheme id is passed on as null.
    viewModel { (schemeId: Long) -> SchemeEditorViewModel(schemeId.takeIf { it > 0L }, get(), get(), get(), get()) }

    // ─── Exams: creation wizard + review ─────────────────────────────────
    viewModel { NewExamViewModel(get(), get(), get(), get(), get()) }
    // getOrNull() takes its type from the constructor's first parameter. The screen can therefore
    // be opened with or without a value of that type, and when none is passed the constructor
    // receives null.
    viewModel { params -> CreateExamViewModel(params.getOrNull(), get(), get(), get(), get(), get()) }
    // The exam id comes first. The review screen is then given five dependencies inferred from its
    // constructor.
    viewModel { (examId: Long) -> ExamReviewViewModel(examId, get(), get(), get(), get(), get()) }
    // The detail screen takes the same exam id first and five inferred dependencies.
    viewModel { (examId: Long) -> ExamDetailViewModel(examId, get(), get(), get(), get(), get()) }
    // The candidates screen needs six inferred dependencies after the exam id.
    viewModel { (examId: Long) -> CandidatesViewModel(examId, get(), get(), get(), get(), get(), get()) }
    // The exam id must precede the class id in the caller's parameters. Both are forwarded first,
    // and four inferred dependencies follow.
    viewModel { (examId: Long, classId: Long) -> ExamPapersViewModel(examId, classId, get(), get(), get(), get()) }
    // The three ids arrive in this order. With exam 5, class 9 and paper 0, the constructor
    // receives 5, 9 and null, while a paper id of 14 is passed through unchanged.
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

    // ── Transport ─────────────────────────────────────────────────────────────
    viewModel { TransportHomeViewModel(get(), get(), get(), get()) }
    // The route id comes before the start-editing flag, as RouteScreen passes them.
    viewModel { (routeId: Long, startEditing: Boolean) -> RouteViewModel(routeId, startEditing, get(), get(), get(), get(), get()) }
    // The fares screen takes four dependencies inferred from its constructor.
    viewModel { FaresViewModel(get(), get(), get(), get()) }
    // The vehicles screen takes four inferred dependencies.
    viewModel { VehiclesViewModel(get(), get(), get(), get()) }
    // The stop picker factory reads three definition parameters by index, so the caller must
    // supply all three in order.
    viewModel { createStopPickerViewModel(this, it) }

    // ── Store ─────────────────────────────────────────────────────────────────

    // ── Subscription ──────────────────────────────────────────────────────────
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { createSubscriptionTracker(this, it) }
    // Each SubscriptionViewModel is a new instance, but the tracker it receives comes from the
    // single definition, so all of them share one SubscriptionTracker.
    viewModel { createSubscriptionViewModel(this, it) }

    // ── Dashboard ─────────────────────────────────────────────────────────────
    viewModel {
        // Five named, typed repositories plus the untyped dataChanges argument, whose binding is
        // chosen by that parameter's declared type.
        DashboardViewModel(
            dashboardRepository = get<DashboardRepository>(),
            campusRepository    = get<CampusRepository>(),
            authRepository      = get<AuthRepository>(),
            attendanceRepository = get<AttendanceRepository>(),
            timetableRepository  = get<TimetableRepository>(),
            dataChanges = get(),
        )
    }
}

/**
 * Runs once per container, because it is registered with single. The repository captured at that
 * moment stays in the tracker for its whole life.
 */
private fun createSubscriptionTracker(scope: Scope, parameters: ParametersHolder): SubscriptionTracker =
    SubscriptionTracker(repository = scope.get<SubscriptionRepository>())

/**
 * scope.get(clazz, null, null) means no qualifier and no forwarded parameters, the same lookup the
 * reified get<T>() performs. The cover view model gets timetable, campus, auth and DataChanges.
 */
private fun createCoverViewModel(scope: Scope, holder: ParametersHolder): CoverViewModel = CoverViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * The class timetable also receives ClassRepository and ExamRepository, between the timetable and
 * campus lookups, in constructor order.
 */
private fun createClassTimetableViewModel(scope: Scope, holder: ParametersHolder): ClassTimetableViewModel = ClassTimetableViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<ClassRepository>(ClassRepository::class, null, null), scope.get<ExamRepository>(ExamRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * The school day view is given timetable, campus, auth and DataChanges, all resolved without
 * qualifier or parameters.
 */
private fun createSchoolDayViewModel(scope: Scope, holder: ParametersHolder): SchoolDayViewModel = SchoolDayViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * Only the timetable repository and DataChanges are resolved here.
 */
private fun createMyWeekViewModel(scope: Scope, holder: ParametersHolder): MyWeekViewModel = MyWeekViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * The free-teachers screen gets timetable, campus and auth, with no DataChanges.
 */
private fun createFreeTeachersViewModel(scope: Scope, holder: ParametersHolder): FreeTeachersViewModel = FreeTeachersViewModel(scope.get<TimetableRepository>(TimetableRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null))

/**
 * Seven typed lookups in constructor order, including dashboard, attendance and timetable
 * repositories besides the employee list's own.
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
 * The profile is built from MeRepository alone.
 */
private fun createStaffProfileViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): StaffProfileViewModel =
    StaffProfileViewModel(scope.get<MeRepository>())

/**
 * The add-staff factory resolves UploadRepository last, after DataChanges, matching the
 * constructor's positional order.
 */
private fun createAddStaffViewModel(scope: Scope, holder: ParametersHolder): AddStaffViewModel = AddStaffViewModel(scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null), scope.get<UploadRepository>(UploadRepository::class, null, null))

/**
 * elementAt(0, Long::class) reads the first definition parameter as a Long. It is passed ahead of
 * six repositories, including certificate and ID-card access.
 */
private fun createStaffDetailViewModel(scope: Scope, holder: ParametersHolder): StaffDetailViewModel = StaffDetailViewModel(holder.elementAt<Long>(0, Long::class), scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<AttendanceRepository>(AttendanceRepository::class, null, null), scope.get<CertificateRepository>(CertificateRepository::class, null, null), scope.get<IdCardRepository>(IdCardRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * The edit factory reads the same first-position Long. Here DataChanges precedes UploadRepository
 * and AuthRepository comes last.
 */
private fun createEditStaffViewModel(scope: Scope, holder: ParametersHolder): EditStaffViewModel = EditStaffViewModel(holder.elementAt<Long>(0, Long::class), scope.get<EmployeeRepository>(EmployeeRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null), scope.get<UploadRepository>(UploadRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null))

/**
 * The payslips view model is given MeRepository by name.
 */
private fun createMyPayslipsViewModel(scope: Scope, parameters: ParametersHolder): MyPayslipsViewModel =
    MyPayslipsViewModel(meRepository = scope.get<MeRepository>())

/**
 * Resolving SubscriptionTracker runs createSubscriptionTracker only the first time. Later
 * resolutions return that same object.
 */
private fun createSubscriptionViewModel(scope: Scope, parameters: ParametersHolder): SubscriptionViewModel =
    SubscriptionViewModel(repository = scope.get<SubscriptionRepository>(), tracker = scope.get<SubscriptionTracker>())
/**
 * The class list gets class, campus, auth and DataChanges through the explicit-class form of get.
 */
private fun createClassListViewModel(scope: Scope, holder: ParametersHolder): ClassListViewModel = ClassListViewModel(scope.get<ClassRepository>(ClassRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * component1<Long>() reads the first definition parameter. The following fourteen typed lookups
 * must stay in constructor order, which the explicit type arguments enforce at compile time when
 * two adjacent types differ.
 */
private fun createStudentDetailViewModel(scope: Scope, params: ParametersHolder): StudentDetailViewModel =
    StudentDetailViewModel(
        params.component1<Long>(),
        scope.get<StudentRepository>(),
        scope.get<FeeRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
        scope.get<NotificationRepository>(),
        scope.get<PromotionRepository>(),
        scope.get<AttendanceRepository>(),
        scope.get<CertificateRepository>(),
        scope.get<ParentRepository>(),
        scope.get<IdCardRepository>(),
        scope.get<ExamRepository>(),
        scope.get<TransportRepository>(),
        scope.get<UploadRepository>(),
    )

/**
 * Resolves six typed dependencies in constructor order.
 */
private fun createPromotionViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): PromotionViewModel =
    PromotionViewModel(
        scope.get<ClassRepository>(),
        scope.get<StudentRepository>(),
        scope.get<PromotionRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * Here ParentRepository comes before AuthRepository and CampusRepository, so this constructor's
 * order differs from most others in this file.
 */
private fun createDuplicateGuardiansViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): DuplicateGuardiansViewModel =
    DuplicateGuardiansViewModel(
        scope.get<ParentRepository>(),
        scope.get<AuthRepository>(),
        scope.get<CampusRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * Reads a Long from the first definition parameter. Only the student repository and DataChanges
 * are resolved.
 */
private fun createLinkFamilyViewModel(scope: Scope, params: ParametersHolder): LinkFamilyViewModel =
    LinkFamilyViewModel(
        params.component1<Long>(),
        scope.get<StudentRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * Passing a parameter of another type as the first value makes component1<ImportType>() fail at
 * resolution.
 */
private fun createBulkUploadViewModel(scope: Scope, params: ParametersHolder): BulkUploadViewModel =
    BulkUploadViewModel(
        params.component1<ImportType>(),
        scope.get<ImportRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * The fee plan view model is given the fee, class, campus and auth repositories, with DataChanges
 * last.
 */
private fun createFeePlanViewModel(scope: Scope, params: ParametersHolder): FeePlanViewModel =
    FeePlanViewModel(scope.get<FeeRepository>(), scope.get<ClassRepository>(), scope.get<CampusRepository>(), scope.get<AuthRepository>(), scope.get<DataChanges>())

/**
 * The organization profile factory pairs the organization repository with uploads and DataChanges.
 */
private fun createOrgProfileViewModel(scope: Scope, params: ParametersHolder): OrgProfileViewModel =
    OrgProfileViewModel(scope.get<OrganizationRepository>(), scope.get<UploadRepository>(), scope.get<DataChanges>())

/**
 * The organization detail factory resolves organization and campus repositories plus DataChanges.
 */
private fun createOrgDetailViewModel(scope: Scope, params: ParametersHolder): OrgDetailViewModel =
    OrgDetailViewModel(scope.get<OrganizationRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

/**
 * This factory resolves the organization, fee, auth and campus repositories, but not DataChanges.
 */
private fun createFeePreferencesViewModel(scope: Scope, params: ParametersHolder): FeePreferencesViewModel =
    FeePreferencesViewModel(scope.get<OrganizationRepository>(), scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * The bank accounts list needs only the organization repository and DataChanges.
 */
private fun createBankAccountsViewModel(scope: Scope, params: ParametersHolder): BankAccountsViewModel =
    BankAccountsViewModel(scope.get<OrganizationRepository>(), scope.get<DataChanges>())

private fun createAddEditBankViewModel(scope: Scope, params: ParametersHolder): AddEditBankViewModel {
    // Destructuring a ParametersHolder calls its component1, so this reads the first parameter as
    // a Long.
    val (bankId: Long) = params
    // A non-positive id is passed on as null.
    return AddEditBankViewModel(bankId.takeIf { it > 0L }, scope.get<OrganizationRepository>(), scope.get<DataChanges>())
}

/**
 * The rules screen is built from the organization repository alone.
 */
private fun createRulesViewModel(scope: Scope, params: ParametersHolder): RulesViewModel =
    RulesViewModel(scope.get<OrganizationRepository>())

/**
 * Optional services takes fee, auth and campus repositories.
 */
private fun createOptionalServicesViewModel(scope: Scope, params: ParametersHolder): OptionalServicesViewModel =
    OptionalServicesViewModel(scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * Charge items uses the same three repositories as optional services.
 */
private fun createChargeItemsViewModel(scope: Scope, params: ParametersHolder): ChargeItemsViewModel =
    ChargeItemsViewModel(scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())


/**
 * component1 and component2 read the first two parameters, both as Long. The caller's order
 * decides which id lands in which constructor slot.
 */
private fun createFamilyCollectViewModel(scope: Scope, params: ParametersHolder): FamilyCollectViewModel =
    FamilyCollectViewModel(
        params.component1<Long>(),
        params.component2<Long>(),
        scope.get<FeeRepository>(),
        scope.get<AuthRepository>(),
        scope.get<CampusRepository>(),
        scope.get<DataChanges>(),
        scope.get<NotificationRepository>(),
    )

/**
 * The library home gets library, student and employee repositories under short names, plus campus,
 * auth and DataChanges.
 */
private fun createLibraryHomeViewModel(scope: Scope, parameters: ParametersHolder): LibraryHomeViewModel =
    LibraryHomeViewModel(
        library = scope.get<LibraryRepository>(),
        students = scope.get<StudentRepository>(),
        employees = scope.get<EmployeeRepository>(),
        campusRepository = scope.get<CampusRepository>(),
        authRepository = scope.get<AuthRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * Built once, because it is registered with single. Every resolver of StoreAvailability therefore
 * shares this instance and the store, auth, campus and DataChanges it captured.
 */
private fun createStoreAvailability(scope: Scope, parameters: ParametersHolder): StoreAvailability =
    StoreAvailability(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * Unlike the other store factories, this one resolves no DataChanges.
 */
private fun createStorePickerViewModel(scope: Scope, parameters: ParametersHolder): StorePickerViewModel =
    StorePickerViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
    )

/**
 * All four store dependencies are passed by name.
 */
private fun createStoreItemFormViewModel(scope: Scope, parameters: ParametersHolder): StoreItemFormViewModel =
    StoreItemFormViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * The receive screen gets the four named store dependencies.
 */
private fun createStoreReceiveViewModel(scope: Scope, parameters: ParametersHolder): StoreReceiveViewModel =
    StoreReceiveViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * The count screen gets the four named store dependencies.
 */
private fun createStoreCountViewModel(scope: Scope, parameters: ParametersHolder): StoreCountViewModel =
    StoreCountViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * ClassRepository is resolved here in addition to the four store dependencies.
 */
private fun createStoreKitFormViewModel(scope: Scope, parameters: ParametersHolder): StoreKitFormViewModel =
    StoreKitFormViewModel(
        store = scope.get<StoreRepository>(),
        classRepository = scope.get<ClassRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * The store home gets store, auth, campus and DataChanges by name.
 */
private fun createStoreHomeViewModel(scope: Scope, parameters: ParametersHolder): StoreHomeViewModel =
    StoreHomeViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * The item list gets store, auth, campus and DataChanges by name.
 */
private fun createStoreItemsViewModel(scope: Scope, parameters: ParametersHolder): StoreItemsViewModel =
    StoreItemsViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

// The first definition parameter is the id of the store item to show.
private fun createStoreItemViewModel(scope: Scope, parameters: ParametersHolder): StoreItemViewModel =
    StoreItemViewModel(
        itemId = parameters.elementAt(0, Long::class),
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )
// Factory functions that resolve dependencies from a Koin scope and
// construct the exam and subject view models.
private fun createSubjectsViewModel(scope: Scope, params: ParametersHolder): SubjectsViewModel {
    // Each repository is resolved into a local before construction, and the constructor's fifth
    // argument is inferred from its declared type.
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return SubjectsViewModel(exam, classes, campus, auth, scope.get())
}

private fun createSubjectEditViewModel(scope: Scope, params: ParametersHolder): SubjectEditViewModel {
    // elementAt with an explicit Long class reads the first parameter. The caller must pass it, or
    // resolution fails.
    val subjectId = params.elementAt<Long>(0, Long::class)
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val emp = scope.get<EmployeeRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // Seven arguments: the subject id, five repositories held in locals, and one lookup inferred
    // from the constructor's last parameter type.
    return SubjectEditViewModel(subjectId, exam, classes, emp, campus, auth, scope.get())
}

private fun createExamsViewModel(scope: Scope, params: ParametersHolder): ExamsViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The final untyped get() resolves whatever type the constructor declares for its fourth
    // parameter.
    return ExamsViewModel(exam, campus, auth, scope.get())
}

private fun createExamsHubViewModel(scope: Scope, params: ParametersHolder): ExamsHubViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The hub is built from exam, campus, auth and one inferred dependency.
    return ExamsHubViewModel(exam, campus, auth, scope.get())
}

private fun createFinalResultViewModel(scope: Scope, params: ParametersHolder): FinalResultViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The final-result view model gets the same four-argument shape as the exams list.
    return FinalResultViewModel(exam, campus, auth, scope.get())
}

private fun createPassRuleViewModel(scope: Scope, params: ParametersHolder): PassRuleViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The pass-rule view model gets the same four-argument shape.
    return PassRuleViewModel(exam, campus, auth, scope.get())
}

private fun createTeacherExamsViewModel(scope: Scope, params: ParametersHolder): TeacherExamsViewModel {
    val exam = scope.get<ExamRepository>()
    val attendance = scope.get<AttendanceRepository>()
    // The third argument's binding is chosen by the constructor's third parameter type.
    return TeacherExamsViewModel(exam, attendance, scope.get())
}

private fun createReportCardViewModel(scope: Scope, params: ParametersHolder): ReportCardViewModel {
    // The student id is read from the first definition parameter before the repositories are
    // resolved.
    val studentId = params.elementAt<Long>(0, Long::class)
    val exam = scope.get<ExamRepository>()
    val auth = scope.get<AuthRepository>()
    // Only three arguments are passed: no campus lookup and no DataChanges.
    return ReportCardViewModel(studentId, exam, auth)
}

private fun createSubjectsByClassViewModel(scope: Scope, params: ParametersHolder): SubjectsByClassViewModel {
    val exam = scope.get<ExamRepository>()
    val classes = scope.get<ClassRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    return SubjectsByClassViewModel(exam, classes, campus, auth, scope.get())
}

private fun createGradeScaleViewModel(scope: Scope, params: ParametersHolder): GradeScaleViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    val changes = scope.get<DataChanges>()
    // Every lookup here is typed, and ClassRepository is passed last, after DataChanges.
    return GradeScaleViewModel(exam, campus, auth, changes, scope.get<ClassRepository>())
}

private fun createBoardSetupViewModel(scope: Scope, params: ParametersHolder): BoardSetupViewModel {
    val exam = scope.get<ExamRepository>()
    val campus = scope.get<CampusRepository>()
    val auth = scope.get<AuthRepository>()
    // The board setup view model gets exam, campus, auth and one inferred dependency.
    return BoardSetupViewModel(exam, campus, auth, scope.get())
}

/**
 * Reads three parameters by index: a Long at position 0 and two values read as nullable Longs at
 * positions 1 and 2. They precede transport, campus, auth and DataChanges.
 */
private fun createStopPickerViewModel(scope: Scope, holder: ParametersHolder): StopPickerViewModel = StopPickerViewModel(holder.elementAt<Long>(0, Long::class), holder.elementAt<Long?>(1, Long::class), holder.elementAt<Long?>(2, Long::class), scope.get<TransportRepository>(TransportRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

/**
 * Notification settings uses the notification, auth and campus repositories.
 */
private fun createNotificationSettingsViewModel(scope: Scope, params: ParametersHolder): NotificationSettingsViewModel =
    NotificationSettingsViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * The messaging view model combines notification, student and organization repositories with auth,
 * campus and DataChanges, in that positional order.
 */
private fun createMessagingViewModel(scope: Scope, params: ParametersHolder): MessagingViewModel =
    MessagingViewModel(scope.get<NotificationRepository>(), scope.get<StudentRepository>(), scope.get<OrganizationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

/**
 * The thread view model resolves notification, auth and campus repositories.
 */
private fun createThreadViewModel(scope: Scope, params: ParametersHolder): ThreadViewModel =
    ThreadViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * Quick send adds DataChanges after the same three repositories the thread view uses.
 */
private fun createQuickSendViewModel(scope: Scope, params: ParametersHolder): QuickSendViewModel =
    QuickSendViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())
