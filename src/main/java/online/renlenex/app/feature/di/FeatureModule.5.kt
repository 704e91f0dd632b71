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
import online.renlenex.app.feature.timetable.ClassTimetableViewModel
import online.renlenex.app.feature.timetable.CoverViewModel
import online.renlenex.app.feature.timetable.FreeTeachersViewModel
import online.renlenex.app.feature.timetable.MyWeekViewModel
import online.renlenex.app.feature.timetable.SchoolDayViewModel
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

