package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.staff.add.AddStaffViewModel
import online.renlenex.app.feature.staff.detail.StaffDetailViewModel
import online.renlenex.app.feature.staff.edit.EditStaffViewModel
import online.renlenex.app.feature.transport.StopPickerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Callers must pass parameters in this order: a non-null Long at index 0, then two nullable Longs
 * at indexes 1 and 2. Only the first must be non-null; the other two are typed Long? so callers
 * may pass null. A wrong order or type only fails when the view model is created, not at compile
 * time.
 */
private fun createStopPickerViewModel(scope: Scope, holder: ParametersHolder): StopPickerViewModel = StopPickerViewModel(holder.elementAt<Long>(0, Long::class), holder.elementAt<Long?>(1, Long::class), holder.elementAt<Long?>(2, Long::class), scope.get<TransportRepository>(TransportRepository::class, null, null), scope.get<CampusRepository>(CampusRepository::class, null, null), scope.get<AuthRepository>(AuthRepository::class, null, null), scope.get<DataChanges>(DataChanges::class, null, null))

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

