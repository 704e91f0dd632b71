package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.fees.charges.ChargeItemsViewModel
import online.renlenex.app.feature.fees.plan.FeePlanViewModel
import online.renlenex.app.feature.messaging.MessagingViewModel
import online.renlenex.app.feature.messaging.QuickSendViewModel
import online.renlenex.app.feature.messaging.thread.ThreadViewModel
import online.renlenex.app.feature.notifications.NotificationSettingsViewModel
import online.renlenex.app.feature.organization.OrgProfileViewModel
import online.renlenex.app.feature.organization.banks.AddEditBankViewModel
import online.renlenex.app.feature.organization.banks.BankAccountsViewModel
import online.renlenex.app.feature.organization.detail.OrgDetailViewModel
import online.renlenex.app.feature.organization.fees.FeePreferencesViewModel
import online.renlenex.app.feature.organization.rules.RulesViewModel
import online.renlenex.app.feature.organization.services.OptionalServicesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * These factories share one shape: every dependency is resolved by type from the scope passed in,
 * so a missing definition fails only when that view model is requested. All but the bank editor
 * ignore params.
 */
private fun createFeePlanViewModel(scope: Scope, params: ParametersHolder): FeePlanViewModel =
    FeePlanViewModel(scope.get<FeeRepository>(), scope.get<ClassRepository>(), scope.get<CampusRepository>(), scope.get<AuthRepository>(), scope.get<DataChanges>())

private fun createOrgProfileViewModel(scope: Scope, params: ParametersHolder): OrgProfileViewModel =
    OrgProfileViewModel(scope.get<OrganizationRepository>(), scope.get<UploadRepository>(), scope.get<DataChanges>())

private fun createOrgDetailViewModel(scope: Scope, params: ParametersHolder): OrgDetailViewModel =
    OrgDetailViewModel(scope.get<OrganizationRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

private fun createFeePreferencesViewModel(scope: Scope, params: ParametersHolder): FeePreferencesViewModel =
    FeePreferencesViewModel(scope.get<OrganizationRepository>(), scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

private fun createNotificationSettingsViewModel(scope: Scope, params: ParametersHolder): NotificationSettingsViewModel =
    NotificationSettingsViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * Messaging needs the student repository as well as the notification one, unlike the thread and
 * quick-send screens.
 */
private fun createMessagingViewModel(scope: Scope, params: ParametersHolder): MessagingViewModel =
    MessagingViewModel(scope.get<NotificationRepository>(), scope.get<StudentRepository>(), scope.get<OrganizationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

private fun createThreadViewModel(scope: Scope, params: ParametersHolder): ThreadViewModel =
    ThreadViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

private fun createQuickSendViewModel(scope: Scope, params: ParametersHolder): QuickSendViewModel =
    QuickSendViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

private fun createBankAccountsViewModel(scope: Scope, params: ParametersHolder): BankAccountsViewModel =
    BankAccountsViewModel(scope.get<OrganizationRepository>(), scope.get<DataChanges>())

/**
 * The bank editor is the only factory here that needs a caller-supplied value, and it takes
 * exactly one.
 */
private fun createAddEditBankViewModel(scope: Scope, params: ParametersHolder): AddEditBankViewModel {
    // Destructuring reads the first parameter by position, so the request must pass a Long first.
    // An Int is not a Long and fails the typed read.
    val (bankId: Long) = params
    // A non-positive id is passed on as null.
    return AddEditBankViewModel(bankId.takeIf { it > 0L }, scope.get<OrganizationRepository>(), scope.get<DataChanges>())
}

/**
 * Rules is built from the organization repository alone. It gets no DataChanges, unlike the
 * profile, detail and bank screens.
 */
private fun createRulesViewModel(scope: Scope, params: ParametersHolder): RulesViewModel =
    RulesViewModel(scope.get<OrganizationRepository>())

private fun createOptionalServicesViewModel(scope: Scope, params: ParametersHolder): OptionalServicesViewModel =
    OptionalServicesViewModel(scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

private fun createChargeItemsViewModel(scope: Scope, params: ParametersHolder): ChargeItemsViewModel =
    ChargeItemsViewModel(scope.get<FeeRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())
