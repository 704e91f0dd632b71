package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.HomeworkRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TimetableRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.classes.assign.AssignStudentViewModel
import online.renlenex.app.feature.classes.detail.ClassDetailViewModel
import online.renlenex.app.feature.classes.edit.EditClassViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Koin view model definitions. Each one reads its arguments from the
// parameters holder, resolves its repositories and shared helpers from the
// scope, and returns the new view model.
val featureModule: Module = module {

            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
        )
    }
}
