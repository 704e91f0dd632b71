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


/**
 */

/**
 */

