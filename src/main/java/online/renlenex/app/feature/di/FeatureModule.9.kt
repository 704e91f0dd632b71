package online.renlenex.app.feature.di

import online.renlenex.app.feature.store.StoreDeliveriesViewModel
import online.renlenex.app.feature.store.StoreIssueViewModel
import online.renlenex.app.feature.store.StoreKitsViewModel
import online.renlenex.app.feature.store.StoreReportViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// repositories and data changes from the Koin scope and passes them to the ViewModel's
// constructor; route arguments arrive as destructured parameters.
val featureModule = module {
    // Store
    viewModel { StoreKitsViewModel(get(), get(), get(), get()) }
    // The kitId must be passed as a Long; an Int fails the destructuring cast.
    viewModel { (kitId: Long) -> StoreIssueViewModel(kitId, get(), get(), get(), get(), get()) }
    viewModel { StoreDeliveriesViewModel(get(), get(), get(), get()) }
    viewModel { StoreReportViewModel(get(), get(), get(), get()) }

}
