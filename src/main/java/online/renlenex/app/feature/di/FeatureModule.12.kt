package online.renlenex.app.feature.di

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
import online.renlenex.app.feature.idcards.IdCardsViewModel
import online.renlenex.app.feature.library.BorrowerLibraryViewModel
import online.renlenex.app.feature.library.LibraryCatalogueViewModel
import online.renlenex.app.feature.library.LibraryHomeViewModel
import online.renlenex.app.feature.library.LibraryOverdueViewModel
import online.renlenex.app.feature.library.MyBooksViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.organization.OrgProfileViewModel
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
import org.koin.core.module.dsl.new
import org.koin.dsl.module

// Koin module that registers the app's feature view models (as factories) and
// the feature-level singletons.
val featureModule = module {
    // Each new(::X) hands Koin the constructor reference, and Koin fills every parameter with
    // get() by its declared type. If no loaded module provides a parameter's type, resolution
    // fails at runtime, when a screen first asks for that view model, not at compile time. So
    // adding a constructor parameter means registering that type in some module.
    viewModel { new(::LoginViewModel) }
    // A viewModel definition yields one instance per ViewModelStoreOwner. Asking again from the
    // same owner returns the existing instance, so its state survives configuration changes but is
    // dropped when the owner is cleared.
    viewModel { new(::RegisterViewModel) }
    viewModel { new(::ForgotPasswordViewModel) }
    viewModel { new(::WelcomeViewModel) }
    viewModel { new(::FirstRunViewModel) }
    viewModel { new(::BranchListViewModel) }
    viewModel { new(::DashboardViewModel) }
    viewModel { new(::ParentViewModel) }
    viewModel { new(::ParentClaimViewModel) }
    viewModel { new(::StudentListViewModel) }
    viewModel { new(::AddStudentViewModel) }
    viewModel { new(::StudentDetailViewModel) }
    viewModel { new(::PromotionViewModel) }
    viewModel { new(::DuplicateGuardiansViewModel) }
    viewModel { new(::FamilyCollectViewModel) }
    viewModel { new(::LinkFamilyViewModel) }
    viewModel { new(::BulkUploadViewModel) }
    viewModel { new(::StaffListViewModel) }
    viewModel { new(::StaffProfileViewModel) }
    viewModel { new(::UsersViewModel) }
    viewModel { new(::ChangePasswordViewModel) }
    viewModel { new(::DeleteAccountViewModel) }
    viewModel { new(::CollectionsViewModel) }
    viewModel { new(::NonPayersViewModel) }
    viewModel { new(::StudentAttendanceViewModel) }
    viewModel { new(::AttendanceHomeViewModel) }
    viewModel { new(::CertificateRegisterViewModel) }
    viewModel { new(::IssueCertificateViewModel) }
    viewModel { new(::IdCardsViewModel) }
    viewModel { new(::StaffAttendanceViewModel) }
    viewModel { new(::TimetableHomeViewModel) }
    viewModel { new(::SchoolCalendarViewModel) }
    viewModel { new(::HomeworkTodayViewModel) }
    viewModel { new(::HomeworkViewModel) }
    viewModel { new(::TransportHomeViewModel) }
    viewModel { new(::RouteViewModel) }
    viewModel { new(::FaresViewModel) }
    viewModel { new(::VehiclesViewModel) }
    viewModel { new(::StopPickerViewModel) }
    viewModel { new(::CoverViewModel) }
    viewModel { new(::ClassTimetableViewModel) }
    viewModel { new(::SchoolDayViewModel) }
    viewModel { new(::MyWeekViewModel) }
    viewModel { new(::FreeTeachersViewModel) }
    viewModel { new(::AddStaffViewModel) }
    viewModel { new(::StaffDetailViewModel) }
    viewModel { new(::EditStaffViewModel) }
    viewModel { new(::ClassListViewModel) }
    viewModel { new(::SubjectsViewModel) }
    viewModel { new(::SubjectEditViewModel) }
    viewModel { new(::ExamsViewModel) }
    viewModel { new(::ExamsHubViewModel) }
    viewModel { new(::FinalResultViewModel) }
    viewModel { new(::PassRuleViewModel) }
    viewModel { new(::TeacherExamsViewModel) }
    viewModel { new(::ReportCardViewModel) }
    viewModel { new(::SubjectsByClassViewModel) }
    viewModel { new(::GradeScaleViewModel) }
    viewModel { new(::BoardSetupViewModel) }
    viewModel { new(::SchemesViewModel) }
    viewModel { new(::ResultRunsViewModel) }
    viewModel { new(::StudentSubjectsViewModel) }
    viewModel { new(::SchemeEditorViewModel) }
    viewModel { new(::NewExamViewModel) }
    viewModel { new(::CreateExamViewModel) }
    viewModel { new(::ExamReviewViewModel) }
    viewModel { new(::ExamDetailViewModel) }
    viewModel { new(::PayrollHomeViewModel) }
    viewModel { new(::SalaryRunViewModel) }
    viewModel { new(::StaffSalaryViewModel) }
    viewModel { new(::MyPayslipsViewModel) }
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { SubscriptionTracker(get(), get(), get()) }
    // Definition order inside the module does not affect resolution. The tracker is looked up only
    // when this view model is built, so the single above could sit anywhere in this block or in
    // another loaded module.
    viewModel { new(::SubscriptionViewModel) }
    viewModel { new(::LibraryHomeViewModel) }

    // A singleton so every reader of the store availability sees the same instance.
    single { StoreAvailability(get(), get()) }
    // Any store view model whose constructor takes StoreAvailability receives the single
    // registered above, not its own copy. Changes made through one screen are therefore visible to
    // every other holder for as long as the Koin context lives.
    viewModel { new(::StorePickerViewModel) }
    viewModel { new(::StoreItemFormViewModel) }
    viewModel { new(::StoreReceiveViewModel) }
    viewModel { new(::StoreCountViewModel) }
    viewModel { new(::StoreKitFormViewModel) }
    viewModel { new(::StoreHomeViewModel) }
    viewModel { new(::StoreItemsViewModel) }
    viewModel { new(::StoreItemViewModel) }
    viewModel { new(::StoreKitsViewModel) }
    viewModel { new(::StoreIssueViewModel) }
    viewModel { new(::StoreDeliveriesViewModel) }
    viewModel { new(::StoreReportViewModel) }
    viewModel { new(::StudentStoreViewModel) }

    // These library definitions are separate from LibraryHomeViewModel above only by placement.
    // Koin ignores grouping, so moving a line between blocks changes nothing at runtime.
    viewModel { new(::LibraryCatalogueViewModel) }
    viewModel { new(::LibraryOverdueViewModel) }
    viewModel { new(::MyBooksViewModel) }
    viewModel { new(::BorrowerLibraryViewModel) }

    viewModel { new(::CandidatesViewModel) }
    viewModel { new(::ExamPapersViewModel) }
    viewModel { new(::MarksEntryViewModel) }

    viewModel { new(::AddClassViewModel) }
    viewModel { new(::EditClassViewModel) }
    viewModel { new(::ClassDetailViewModel) }
    viewModel { new(::AssignStudentViewModel) }
    viewModel { new(::FeeStructureViewModel) }
    viewModel { new(::PublishInvoicesViewModel) }
    viewModel { new(::InvoiceListViewModel) }
    viewModel { new(::FeePlanViewModel) }
    viewModel { new(::OrgProfileViewModel) }
    viewModel { new(::OrgDetailViewModel) }
    viewModel { new(::FeePreferencesViewModel) }
    // Koin keys each definition by the class the constructor builds, so the fully qualified
    // references below need no import and resolve exactly like the imported ones.
    viewModel { new(::online.renlenex.app.feature.notifications.NotificationSettingsViewModel) }
    viewModel { new(::online.renlenex.app.feature.messaging.MessagingViewModel) }
    viewModel { new(::online.renlenex.app.feature.messaging.thread.ThreadViewModel) }
    viewModel { new(::online.renlenex.app.feature.messaging.QuickSendViewModel) }
    viewModel { new(::online.renlenex.app.feature.organization.banks.BankAccountsViewModel) }
    viewModel { new(::online.renlenex.app.feature.organization.banks.AddEditBankViewModel) }
    viewModel { new(::RulesViewModel) }
    viewModel { new(::OptionalServicesViewModel) }
    // Registering a new feature view model means adding one line of this shape. A screen that
    // requests a class with no viewModel definition here or in another loaded module fails when
    // that screen is opened.
    viewModel { new(::ChargeItemsViewModel) }
}
