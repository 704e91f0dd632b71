/*
 * Holds composable preview lambdas for the vehicles screen: three sample vehicles shown as already
 * loaded, and the vehicle sheet filled with a bus draft, with every callback doing nothing.
 */
package online.renlenex.app.feature.transport

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.VehicleKind

/** Static content lambdas cached as class file singletons. */
internal val vehiclesPreview: @Composable () -> Unit = {
    val sampleVehicles = listOf(sampleBus, sampleVan, spareVan)
    VehiclesContent(
        state = VehiclesState(loading = false, vehicles = sampleVehicles, true),
        onIntent = {},
        onBack = {},
    )
}

/**
 * Draft fields are positional, and numeric-looking values are passed as strings.
 */
internal val busDraftSheetPreview: @Composable () -> Unit = {
    VehicleSheetBody(
        editor = VehicleDraft(1L, "PB 10 AB 1234", VehicleKind.BUS, "40", "Arjun Mehta", "90000 12345"),
        onIntent = {},
    )
}
