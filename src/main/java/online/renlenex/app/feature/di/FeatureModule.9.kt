package online.renlenex.app.feature.di

import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// repositories and data changes from the Koin scope and passes them to the ViewModel's
// constructor; route arguments arrive as destructured parameters.
val featureModule = module {
}
