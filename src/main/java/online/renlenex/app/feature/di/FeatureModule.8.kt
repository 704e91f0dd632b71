package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.MeRepository
import online.renlenex.app.domain.repository.StoreRepository
import online.renlenex.app.feature.store.StoreAvailability
import online.renlenex.app.feature.store.StoreCountViewModel
import online.renlenex.app.feature.store.StoreHomeViewModel
import online.renlenex.app.feature.store.StoreItemFormViewModel
import online.renlenex.app.feature.store.StoreItemViewModel
import online.renlenex.app.feature.store.StoreItemsViewModel
import online.renlenex.app.feature.store.StoreKitFormViewModel
import online.renlenex.app.feature.store.StorePickerViewModel
import online.renlenex.app.feature.store.StoreReceiveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin definition factories used by the feature module.

/**
 * This uses the same four dependencies as most store view models below, and takes no definition
 * parameters.
 */
private fun createStoreAvailability(scope: Scope, parameters: ParametersHolder): StoreAvailability =
    StoreAvailability(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campus = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * Unlike the other store factories here, this one passes no DataChanges to its view model.
 */
private fun createStorePickerViewModel(scope: Scope, parameters: ParametersHolder): StorePickerViewModel =
    StorePickerViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
    )

private fun createStoreItemFormViewModel(scope: Scope, parameters: ParametersHolder): StoreItemFormViewModel =
    StoreItemFormViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

private fun createStoreReceiveViewModel(scope: Scope, parameters: ParametersHolder): StoreReceiveViewModel =
    StoreReceiveViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

private fun createStoreCountViewModel(scope: Scope, parameters: ParametersHolder): StoreCountViewModel =
    StoreCountViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * This is the only store factory that also needs ClassRepository, so resolving it fails if that
 * type has no definition.
 */
private fun createStoreKitFormViewModel(scope: Scope, parameters: ParametersHolder): StoreKitFormViewModel =
    StoreKitFormViewModel(
        store = scope.get<StoreRepository>(),
        classes = scope.get<ClassRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

private fun createStoreHomeViewModel(scope: Scope, parameters: ParametersHolder): StoreHomeViewModel =
    StoreHomeViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

/**
 * Unlike the single-item view model below, this takes no definition parameters, so it can be
 * resolved without an item id.
 */
private fun createStoreItemsViewModel(scope: Scope, parameters: ParametersHolder): StoreItemsViewModel =
    StoreItemsViewModel(
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )

// The first definition parameter is the id of the store item to show.
private fun createStoreItemViewModel(scope: Scope, parameters: ParametersHolder): StoreItemViewModel =
    StoreItemViewModel(
        itemId = parameters.elementAt(0, Long::class),
        store = scope.get<StoreRepository>(),
        auth = scope.get<AuthRepository>(),
        campuses = scope.get<CampusRepository>(),
        dataChanges = scope.get<DataChanges>(),
    )
