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
import online.renlenex.app.feature.students.bulk.BulkUploadViewModel
import online.renlenex.app.feature.students.detail.StudentDetailViewModel
import online.renlenex.app.feature.students.duplicates.DuplicateGuardiansViewModel
import online.renlenex.app.feature.students.family.LinkFamilyViewModel
import online.renlenex.app.feature.students.promote.PromotionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that build the view models for student detail, promotion,
// duplicate guardians, family collection, family linking and bulk upload from the Koin scope and the passed parameters.
private fun createStudentDetailViewModel(scope: Scope, params: ParametersHolder): StudentDetailViewModel =
    StudentDetailViewModel(
        params.component1<Long>(),
        scope.get<StudentRepository>(),
        scope.get<FeeRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
        scope.get<NotificationRepository>(),
        scope.get<PromotionRepository>(),
        scope.get<AttendanceRepository>(),
        scope.get<CertificateRepository>(),
        scope.get<ParentRepository>(),
        scope.get<IdCardRepository>(),
        scope.get<ExamRepository>(),
        scope.get<TransportRepository>(),
        scope.get<UploadRepository>(),
    )

/**
 * Takes params only to match the (Scope, ParametersHolder) shape the other factories share;
 * anything the caller passes is ignored.
 */
private fun createPromotionViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): PromotionViewModel =
    PromotionViewModel(
        scope.get<ClassRepository>(),
        scope.get<StudentRepository>(),
        scope.get<PromotionRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * Any parameters passed are ignored. Each scope.get throws if that type is not registered, and
 * that surfaces only when this view model is requested.
 */
private fun createDuplicateGuardiansViewModel(scope: Scope, @Suppress("UNUSED_PARAMETER") params: ParametersHolder): DuplicateGuardiansViewModel =
    DuplicateGuardiansViewModel(
        scope.get<ParentRepository>(),
        scope.get<AuthRepository>(),
        scope.get<CampusRepository>(),
        scope.get<DataChanges>(),
    )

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
 * Koin fails when the view model is created, not at startup, if the caller passes no parameter or
 * one that is not a Long.
 */
private fun createLinkFamilyViewModel(scope: Scope, params: ParametersHolder): LinkFamilyViewModel =
    LinkFamilyViewModel(
        params.component1<Long>(),
        scope.get<StudentRepository>(),
        scope.get<DataChanges>(),
    )

/**
 * The first parameter must be an ImportType; passing anything else fails only when this view model
 * is resolved.
 */
private fun createBulkUploadViewModel(scope: Scope, params: ParametersHolder): BulkUploadViewModel =
    BulkUploadViewModel(
        params.component1<ImportType>(),
        scope.get<ImportRepository>(),
        scope.get<CampusRepository>(),
        scope.get<AuthRepository>(),
        scope.get<DataChanges>(),
    )
