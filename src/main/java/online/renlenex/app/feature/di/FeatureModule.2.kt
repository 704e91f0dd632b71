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
import online.renlenex.app.feature.staff.StaffListViewModel
import online.renlenex.app.feature.staff.profile.StaffProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that build the view models for student detail, promotion,
// duplicate guardians, family collection, family linking, bulk upload, staff
// list and staff profile from the Koin scope and the passed parameters.

/**
 */
        scope.get<AuthRepository>(),
        scope.get<CampusRepository>(),
        scope.get<DataChanges>(),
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
