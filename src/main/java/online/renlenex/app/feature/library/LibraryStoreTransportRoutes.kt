/*
 * Registers the library, store and transport screens on the inner NavGraphBuilder. The plain
 * "library", "store" and "transport" routes are each area's start page, and Destination routes
 * cover the screens behind them. Two local helpers carry all navigation: back pops the stack and
 * go pushes a route. IDs arrive as string arguments and are parsed to Long inside each
 * destination.
 */
package online.renlenex.app.feature.library

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.savedstate.read
import online.renlenex.app.core.navigation.Destination
import online.renlenex.app.feature.store.StoreDeliveriesScreen
import online.renlenex.app.feature.store.StoreHomeScreen
import online.renlenex.app.feature.store.StoreIssueScreen
import online.renlenex.app.feature.store.StoreItemScreen
import online.renlenex.app.feature.store.StoreItemsScreen
import online.renlenex.app.feature.store.StoreKitsScreen
import online.renlenex.app.feature.store.StoreReportScreen
import online.renlenex.app.feature.transport.FaresScreen
import online.renlenex.app.feature.transport.RouteScreen
import online.renlenex.app.feature.transport.TransportHomeScreen
import online.renlenex.app.feature.transport.VehiclesScreen

/** The library, store and transport tabs and destinations of the inner NavHost (MainScreen). */
fun NavGraphBuilder.libraryStoreTransportRoutes(navController: NavHostController) {
    // popBackStack's Boolean result is dropped so back fits the () -> Unit onBack of every screen
    // here.
    val back: () -> Unit = { navController.popBackStack() }
    fun go(route: String) = navController.navigate(route)

    composable("library") {
        LibraryHomeScreen(onOpenCatalogue = { go(Destination.LibraryCatalogue.route) }, onOpenOverdue = { go(Destination.LibraryOverdue.route) })
    }
    composable(Destination.LibraryCatalogue.route) { LibraryCatalogueScreen(onBack = back) }
    composable(Destination.LibraryOverdue.route) { LibraryOverdueScreen(onBack = back) }
    composable(Destination.MyBooks.route) { MyBooksScreen(onBack = back) }

    // Shared by the store home and the items list, so both open an item through the same StoreItem
    // route.
    val openItem: (Long) -> Unit = { go(Destination.StoreItem.routeFor(it)) }
    composable("store") {
        StoreHomeScreen(
            onOpenItems = { go(Destination.StoreItems.route) },
            onOpenItem = openItem,
            onOpenKits = { go(Destination.StoreKits.route) },
            onOpenDeliveries = { go(Destination.StoreDeliveries.route) },
            onOpenReport = { go(Destination.StoreReport.route) },
            onIssueKit = { go(Destination.StoreIssue.routeFor()) },
        )
    }
    composable(Destination.StoreItems.route) { StoreItemsScreen(onBack = back, onOpenItem = openItem) }
    // The item id is read as a string and parsed. A missing or non-numeric id returns from the
    // content block before StoreItemScreen is called, so that entry shows nothing.
    composable(Destination.StoreItem.route) { entry ->
        val id = entry.arguments?.read { getStringOrNull(Destination.StoreItem.ARG_ID) }?.toLongOrNull() ?: return@composable
        StoreItemScreen(id, onBack = back)
    }
    composable(Destination.StoreKits.route) { StoreKitsScreen(onBack = back, onIssueKit = { go(Destination.StoreIssue.routeFor(it)) }) }
    // The kit argument is optional with a null default. This lets the issue route open both from a
    // kit in the kits list and with no kit from the store home's routeFor().
    val kitArg = navArgument(Destination.StoreIssue.ARG_KIT_ID) { type = NavType.StringType; nullable = true; defaultValue = null }
    composable(Destination.StoreIssue.route, arguments = listOf(kitArg)) { entry ->
        val kitId = entry.arguments?.read { getStringOrNull(Destination.StoreIssue.ARG_KIT_ID) }?.toLongOrNull()?.takeIf { it > 0 }
        StoreIssueScreen(kitId, onBack = back)
    }
    composable(Destination.StoreDeliveries.route) { StoreDeliveriesScreen(onBack = back) }
    composable(Destination.StoreReport.route) { StoreReportScreen(onBack = back) }

    composable("transport") {
        TransportHomeScreen(
            onOpenRoute = { id, edit -> go(Destination.TransportRoute.routeFor(id, edit)) },
            onOpenFares = { go(Destination.TransportFares.route) },
            onOpenVehicles = { go(Destination.TransportVehicles.route) },
        )
    }
    // As with store items, a route id that is missing or does not parse to Long leaves the entry
    // empty instead of opening RouteScreen.
    composable(Destination.TransportRoute.route) { entry ->
        val id = entry.arguments?.read { getStringOrNull(Destination.TransportRoute.ARG_ROUTE_ID) }?.toLongOrNull() ?: return@composable
        // Kotlin's String?.toBoolean is true only for a non-null "true" in any letter case, so a
        // missing or other edit value gives edit = false.
        val edit = entry.arguments?.read { getStringOrNull(Destination.TransportRoute.ARG_EDIT) }.toBoolean()
        RouteScreen(id, edit, onBack = back)
    }
    composable(Destination.TransportFares.route) { FaresScreen(onBack = back) }
    composable(Destination.TransportVehicles.route) { VehiclesScreen(onBack = back) }
}
