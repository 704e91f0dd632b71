package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase
import online.renlenex.app.feature.auth.delete.DeleteAccountViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.password.ChangePasswordViewModel
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.fees.charges.ChargeItemsViewModel
import online.renlenex.app.feature.fees.collect.FamilyCollectViewModel
import online.renlenex.app.feature.fees.collections.CollectionsViewModel
import online.renlenex.app.feature.fees.invoices.InvoiceListViewModel
import online.renlenex.app.feature.fees.nonpayers.NonPayersViewModel
import online.renlenex.app.feature.fees.plan.FeePlanViewModel
import online.renlenex.app.feature.fees.publish.PublishInvoicesViewModel
import online.renlenex.app.feature.fees.structure.FeeStructureViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
import online.renlenex.app.feature.organization.OrgProfileViewModel
import online.renlenex.app.feature.organization.banks.AddEditBankViewModel
import online.renlenex.app.feature.organization.banks.BankAccountsViewModel
import online.renlenex.app.feature.organization.detail.OrgDetailViewModel
import online.renlenex.app.feature.organization.fees.FeePreferencesViewModel
import online.renlenex.app.feature.organization.rules.RulesViewModel
import online.renlenex.app.feature.organization.services.OptionalServicesViewModel
import online.renlenex.app.feature.parent.ParentClaimViewModel
import online.renlenex.app.feature.subscription.SubscriptionTracker
import org.koin.core.module.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Every get() in this module is resolved only when a screen first requests its ViewModel. A
 * binding missing from the other loaded modules therefore fails at that moment, not at app start.
 * Each viewModel entry is a factory that yields one instance per ViewModelStore owner, and that
 * instance is kept across configuration changes.
 */
val featureModule = module {
    // ── Auth ─────────────────────────────────────────────────────────────────
    viewModel {
        LoginViewModel(
            loginUseCase = get<LoginUseCase>(),
        )
    }
    viewModel {
        // The untyped get() for dataChanges takes its type from the constructor parameter, so
        // changing that parameter's type changes which binding is looked up.
        RegisterViewModel(
            registerUseCase = get<RegisterUseCase>(),
            setupRepository = get<SetupRepository>(),
            dataChanges     = get(),
        )
    }
    viewModel { ForgotPasswordViewModel(authRepository = get<AuthRepository>()) }
    viewModel {
        ChangePasswordViewModel(get())
    }
    viewModel {
        DeleteAccountViewModel(get())
    }

    // ── Onboarding / First-Run ────────────────────────────────────────────────
    viewModel {
        // Same untyped dataChanges lookup as the register screen, resolved by the parameter's
        // declared type.
        WelcomeViewModel(
            setupRepository = get<SetupRepository>(),
            dataChanges     = get(),
        )
    }
    viewModel {
        FirstRunViewModel(
            setupRepository = get<SetupRepository>(),
            authRepository  = get<AuthRepository>(),
            campusRepository = get<CampusRepository>(),
            storage         = get<FirstRunStorage>(),
            dataChanges     = get(),
        )
    }

    // ── Parent ────────────────────────────────────────────────────────────────
    viewModel {
        ParentClaimViewModel(
            authRepository = get<AuthRepository>(),
        )
    }

    // ── Fees / Organization ────────────────────────────────────────────────
    viewModel { (classId: Long) ->
        FeeStructureViewModel(
            classId,
            get<FeeRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
        )
    }

    // ── Fee invoices ────────────────────────────────────────────────────
    viewModel {
        // No parameters are read, so publishing is not tied to a class id, unlike the fee
        // structure screen.
        PublishInvoicesViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
            get<DataChanges>(),
            get<NotificationRepository>(),
        )
    }
    // Unlike the other definitions here, this one is given no DataChanges.
    viewModel {
        InvoiceListViewModel(
            get<FeeRepository>(),
            get<ClassRepository>(),
            get<CampusRepository>(),
            get<AuthRepository>(),
        )
    }
    viewModel {
        CollectionsViewModel(get(), get(), get())
    }
    viewModel {
        NonPayersViewModel(get(), get(), get(), get(), get<DataChanges>())
    }
    viewModel { createFeePlanViewModel(this, it) }
    viewModel { createOrgProfileViewModel(this, it) }
    viewModel { createOrgDetailViewModel(this, it) }
    viewModel { createFeePreferencesViewModel(this, it) }
    viewModel { createBankAccountsViewModel(this, it) }
    viewModel { createAddEditBankViewModel(this, it) }
    viewModel { createRulesViewModel(this, it) }
    viewModel { createOptionalServicesViewModel(this, it) }
    viewModel { createChargeItemsViewModel(this, it) }
    viewModel { createFamilyCollectViewModel(this, it) }

    // ── Subscription ──────────────────────────────────────────────────────────
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { createSubscriptionTracker(this, it) }
}

/**
 * Definition parameters are ignored; the tracker depends only on SubscriptionRepository.
 */
private fun createSubscriptionTracker(scope: Scope, parameters: ParametersHolder): SubscriptionTracker =
    SubscriptionTracker(repository = scope.get<SubscriptionRepository>())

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
