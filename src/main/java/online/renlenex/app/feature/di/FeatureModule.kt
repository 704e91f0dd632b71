package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.SetupRepository
import online.renlenex.app.domain.repository.SubscriptionRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase
import online.renlenex.app.feature.auth.delete.DeleteAccountViewModel
import online.renlenex.app.feature.auth.forgot.ForgotPasswordViewModel
import online.renlenex.app.feature.auth.login.LoginViewModel
import online.renlenex.app.feature.auth.password.ChangePasswordViewModel
import online.renlenex.app.feature.auth.register.RegisterViewModel
import online.renlenex.app.feature.branch.BranchListViewModel
import online.renlenex.app.feature.onboarding.FirstRunViewModel
import online.renlenex.app.feature.onboarding.WelcomeViewModel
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

    // ── Branch picker ─────────────────────────────────────────────────────────
    viewModel {
        BranchListViewModel(
            campusRepository = get<CampusRepository>(),
            authRepository   = get<AuthRepository>(),
            organizationRepository = get<OrganizationRepository>(),
        )
    }

    // ── Parent ────────────────────────────────────────────────────────────────
    viewModel {
        ParentClaimViewModel(
            authRepository = get<AuthRepository>(),
        )
    }

    // ── Subscription ──────────────────────────────────────────────────────────
    // Subscription gate — the tracker is a single shared instance, the VM is per-navigation-entry.
    single { createSubscriptionTracker(this, it) }
}

/**
 * Definition parameters are ignored; the tracker depends only on SubscriptionRepository.
 */
private fun createSubscriptionTracker(scope: Scope, parameters: ParametersHolder): SubscriptionTracker =
    SubscriptionTracker(repository = scope.get<SubscriptionRepository>())
