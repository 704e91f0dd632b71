/*
 * Declares the Koin module that wires the data layer. Each remote API class is registered as a
 * singleton built from one injected dependency, and each domain repository interface is bound to
 * its implementation, also as a singleton. Repositories get their APIs and other collaborators
 * through get(), which Koin resolves by the constructor parameter's type when the definition is
 * first requested. Any type a get() asks for must be declared here or in another module loaded
 * into the same Koin application, or the lookup fails at runtime.
 */
package online.renlenex.app.data.di

import online.renlenex.app.data.remote.api.AppVersionApi
import online.renlenex.app.data.remote.api.AttendanceApi
import online.renlenex.app.data.remote.api.AuthApi
import online.renlenex.app.data.remote.api.CalendarApi
import online.renlenex.app.data.remote.api.CampusApi
import online.renlenex.app.data.remote.api.CertificatesApi
import online.renlenex.app.data.remote.api.ClassesApi
import online.renlenex.app.data.remote.api.EmployeesApi
import online.renlenex.app.data.remote.api.ExamsApi
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.api.HomeworkApi
import online.renlenex.app.data.remote.api.IdCardsApi
import online.renlenex.app.data.remote.api.ImportApi
import online.renlenex.app.data.remote.api.LibraryApi
import online.renlenex.app.data.remote.api.MeApi
import online.renlenex.app.data.remote.api.NotificationsApi
import online.renlenex.app.data.remote.api.OrganizationApi
import online.renlenex.app.data.remote.api.ParentApi
import online.renlenex.app.data.remote.api.PayrollApi
import online.renlenex.app.data.remote.api.PromotionApi
import online.renlenex.app.data.remote.api.ReportsApi
import online.renlenex.app.data.remote.api.SetupApi
import online.renlenex.app.data.remote.api.StoreApi
import online.renlenex.app.data.remote.api.StudentsApi
import online.renlenex.app.data.remote.api.SubscriptionApi
import online.renlenex.app.data.remote.api.TimetableApi
import online.renlenex.app.data.remote.api.TransportApi
import online.renlenex.app.data.remote.api.UploadApi
import online.renlenex.app.data.remote.api.UsersApi
import online.renlenex.app.data.repository.AttendanceRepositoryImpl
import online.renlenex.app.data.repository.AuthRepositoryImpl
import online.renlenex.app.data.repository.CalendarRepositoryImpl
import online.renlenex.app.data.repository.CampusRepositoryImpl
import online.renlenex.app.data.repository.CertificateRepositoryImpl
import online.renlenex.app.data.repository.ClassRepositoryImpl
import online.renlenex.app.data.repository.CollectionRepositoryImpl
import online.renlenex.app.data.repository.DashboardRepositoryImpl
import online.renlenex.app.data.repository.EmployeeRepositoryImpl
import online.renlenex.app.data.repository.ExamRepositoryImpl
import online.renlenex.app.data.repository.FeeRepositoryImpl
import online.renlenex.app.data.repository.HomeworkRepositoryImpl
import online.renlenex.app.data.repository.IdCardRepositoryImpl
import online.renlenex.app.data.repository.ImportRepositoryImpl
import online.renlenex.app.data.repository.LibraryRepositoryImpl
import online.renlenex.app.data.repository.MeRepositoryImpl
import online.renlenex.app.data.repository.NotificationRepositoryImpl
import online.renlenex.app.data.repository.OrganizationRepositoryImpl
import online.renlenex.app.data.repository.ParentRepositoryImpl
import online.renlenex.app.data.repository.PayrollRepositoryImpl
import online.renlenex.app.data.repository.PromotionRepositoryImpl
import online.renlenex.app.data.repository.SetupRepositoryImpl
import online.renlenex.app.data.repository.StoreRepositoryImpl
import online.renlenex.app.data.repository.StudentRepositoryImpl
import online.renlenex.app.data.repository.SubscriptionRepositoryImpl
import online.renlenex.app.data.repository.TimetableRepositoryImpl
import online.renlenex.app.data.repository.TransportRepositoryImpl
import online.renlenex.app.data.repository.UpdateRepositoryImpl
import online.renlenex.app.data.repository.UploadRepositoryImpl
import online.renlenex.app.data.repository.UserRepositoryImpl
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CalendarRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.CollectionRepository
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
import online.renlenex.app.domain.repository.PayrollRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.StoreRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UpdateRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.domain.repository.UserRepository

import org.koin.dsl.module

/**
 * single keeps one instance per definition for the life of the Koin application, so every consumer
 * of a given API or repository shares the same object and any state it holds.
 */
val dataModule = module {
    // The one argument each API constructor takes is resolved from the container, but its
    // definition is not in this module, so loading this module alone leaves AuthApi unresolvable.
    single { AuthApi(get()) }
    // Writing single<AuthRepository> binds the instance to the interface type, so callers must
    // inject AuthRepository; asking Koin for AuthRepositoryImpl directly finds no definition. Each
    // of the four get() calls is resolved on its own by the matching constructor parameter type.
    // Reordering those parameters therefore needs no change here, as long as every type stays
    // registered.
    single<AuthRepository> { AuthRepositoryImpl(get(), get(), get(), get()) }

    single { CampusApi(get()) }
    // If either of the two requested types has no definition, the first lookup of CampusRepository
    // throws rather than returning a partly built object.
    single<CampusRepository> { CampusRepositoryImpl(get(), get()) }

    single { ReportsApi(get()) }
    single { SetupApi(get()) }
    single<SetupRepository> { SetupRepositoryImpl(get()) }
    // If two get() calls in one constructor ask for the same type, they receive the same singleton
    // instance, since single never creates a second copy.
    single<DashboardRepository> { DashboardRepositoryImpl(get(), get()) }
    single<CollectionRepository> { CollectionRepositoryImpl(get()) }

    single { StudentsApi(get()) }
    single<StudentRepository> { StudentRepositoryImpl(get()) }

    single { EmployeesApi(get()) }
    single<EmployeeRepository> { EmployeeRepositoryImpl(get()) }

    single { UsersApi(get()) }
    single<UserRepository> { UserRepositoryImpl(get(), get()) }

    // The APIs are listed before their repositories, but Koin resolves definitions lazily at
    // lookup time. Moving a repository line above the API it needs therefore does not change what
    // it receives.
    single { AttendanceApi(get()) }
    single { CalendarApi(get()) }
    single { HomeworkApi(get()) }
    single { TimetableApi(get()) }
    single { TransportApi(get()) }
    single { PayrollApi(get()) }
    single { LibraryApi(get()) }
    single { StoreApi(get()) }
    // The first request for AttendanceRepository runs this lambda and resolves both arguments. A
    // second request returns that same object without running the lambda again.
    single<AttendanceRepository> { AttendanceRepositoryImpl(get(), get()) }
    single<CalendarRepository> { CalendarRepositoryImpl(get()) }
    single<HomeworkRepository> { HomeworkRepositoryImpl(get()) }
    single<TimetableRepository> { TimetableRepositoryImpl(get()) }
    single<TransportRepository> { TransportRepositoryImpl(get()) }
    single<PayrollRepository> { PayrollRepositoryImpl(get()) }
    single<LibraryRepository> { LibraryRepositoryImpl(get()) }
    single<StoreRepository> { StoreRepositoryImpl(get()) }

    single { ExamsApi(get()) }
    single<ExamRepository> { ExamRepositoryImpl(get()) }

    single { MeApi(get()) }
    single { SubscriptionApi(get()) }
    single<SubscriptionRepository> { SubscriptionRepositoryImpl(get()) }
    single { ParentApi(get()) }
    single<MeRepository> { MeRepositoryImpl(get()) }
    // Both injected values are resolved when ParentRepository is first requested, even if nothing
    // has asked for those dependencies before, because resolving one definition builds whatever it
    // depends on.
    single<ParentRepository> { ParentRepositoryImpl(get(), get()) }

    single { CertificatesApi(get()) }
    single<CertificateRepository> { CertificateRepositoryImpl(get()) }

    single { IdCardsApi(get()) }
    single<IdCardRepository> { IdCardRepositoryImpl(get()) }

    single { ClassesApi(get()) }
    single<ClassRepository> { ClassRepositoryImpl(get()) }
    single { PromotionApi(get()) }
    single<PromotionRepository> { PromotionRepositoryImpl(get()) }
    single { FeesApi(get()) }
    single<FeeRepository> { FeeRepositoryImpl(get()) }
    single { NotificationsApi(get()) }
    single<NotificationRepository> { NotificationRepositoryImpl(get()) }
    single { ImportApi(get()) }
    single<ImportRepository> { ImportRepositoryImpl(get()) }
    single { OrganizationApi(get()) }
    single<OrganizationRepository> { OrganizationRepositoryImpl(get()) }

    // Upload and update follow the same pattern as the rest of the module: one API singleton
    // wrapped by a repository bound to its domain interface. A new feature needs its API
    // registered with single and its implementation with single<Interface>, so that consumers can
    // inject the interface.
    single { UploadApi(get()) }
    single<UploadRepository> { UploadRepositoryImpl(get()) }

    single { AppVersionApi(get()) }
    single<UpdateRepository> { UpdateRepositoryImpl(get()) }
}
