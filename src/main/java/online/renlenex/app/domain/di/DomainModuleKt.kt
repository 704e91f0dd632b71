package online.renlenex.app.domain.di

import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.usecase.LoginUseCase
import online.renlenex.app.domain.usecase.RegisterUseCase

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Domain layer DI. Use cases wrap the [AuthRepository] and are bound as
 * factories, so each lookup gets a fresh instance.
 */
val domainModule: Module = module {
    // get() resolves each use case's dependency from the modules started with this one, not from
    // here.
    factory { LoginUseCase(get()) }
    factory { RegisterUseCase(get()) }
}
