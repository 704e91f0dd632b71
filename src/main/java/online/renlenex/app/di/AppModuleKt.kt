package online.renlenex.app.di

import online.renlenex.app.core.di.coreModule
import online.renlenex.app.data.di.dataModule
import online.renlenex.app.domain.di.domainModule
import online.renlenex.app.feature.di.featureModule

import org.koin.core.module.Module

/** Core, data, domain and feature modules assembled. */
fun appModules(): List<Module> =
    listOf(
        coreModule,
        dataModule,
        domainModule,
        featureModule
    )
