package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.ImportRepository
import online.renlenex.app.domain.repository.MeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.fees.collect.FamilyCollectViewModel
import online.renlenex.app.feature.staff.StaffListViewModel
import online.renlenex.app.feature.staff.profile.StaffProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that build the view models for student detail, promotion,
// duplicate guardians, family collection, family linking, bulk upload, staff
// list and staff profile from the Koin scope and the passed parameters.



/**
 * Both parameters are read by position and both are Long, so a caller that swaps them still
 * compiles and the view model gets the values in the wrong slots. Keep the order at the call site
 * the same as here.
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
