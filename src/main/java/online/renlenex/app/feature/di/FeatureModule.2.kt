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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that build the view models for student detail, promotion,

/**
 */
        scope.get<AuthRepository>(),
        scope.get<CampusRepository>(),
        scope.get<DataChanges>(),
    )


/**
 */
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
    )
