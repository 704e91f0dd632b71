package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.feature.certificates.CertificateRegisterViewModel
import online.renlenex.app.feature.certificates.IssueCertificateViewModel
import online.renlenex.app.feature.idcards.IdCardSubject
import online.renlenex.app.feature.idcards.IdCardsViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

// Koin module that builds feature view models from their repositories and session data.
val featureModule: Module = module(createdAtStart = false) {
    // Each plain get() is resolved from its constructor parameter's type, so these view models are
    // rebuilt per owner from the module's singletons.
    viewModel {
    }
    viewModel {
    }
    viewModel {
        CertificateRegisterViewModel(get(), get(), get<DataChanges>())
    }
    // Both ids are Long and taken by position, so callers must pass parametersOf(studentId,
    // employeeId) in that order; swapped ids still compile.
    viewModel { (studentId: Long, employeeId: Long) ->
        IssueCertificateViewModel(
            studentId,
            employeeId,
            certificates = get(),
            students = get(),
            employees = get(),
            campuses = get(),
            auth = get(),
            changes = get<DataChanges>(),
        )
    }
    // Callers pass parametersOf(classId, subject) in that order; a class id of zero or below lists
    // every class.
    viewModel { (classId: Long, subject: IdCardSubject) ->
        IdCardsViewModel(
            // A non-positive class id means no class filter.
            classId = classId.takeIf { it > 0L },
            subject = subject,
            students = get(),
            employees = get(),
            idCards = get(),
            campuses = get(),
            auth = get(),
        )
    }
}
