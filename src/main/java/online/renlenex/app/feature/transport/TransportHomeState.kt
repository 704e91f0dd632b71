/*
 * Holds the Transport home screen's state and turns the loaded overview into the counts and
 * sentences its tiles show. Each derived property falls back to an empty list or zero while
 * overview is null, so it can be read before loading finishes. The other fields hold the
 * unplaced-rider sheet, the new-route draft and the print picker's chosen route ids.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.TransportOverview
import online.renlenex.app.domain.model.UnplacedRider
import online.renlenex.app.domain.model.skipMonthsLabel

/**
 * UI state for the Transport home.
 */
data class TransportHomeState(
    val loading: Boolean = true,
    val overview: TransportOverview? = null,
    val errorMessage: String? = null,
    val canManage: Boolean = false,
    val canEditFares: Boolean = false,

    // ── unplaced riders ─────────────────────────────────────────────────────
    val unplacedOpen: Boolean = false,
    val unplaced: List<UnplacedRider> = emptyList(),
    val unplacedLoading: Boolean = false,
    /** The rider currently being placed, if any. */
    val placing: UnplacedRider? = null,

    // ── new route ───────────────────────────────────────────────────────────
    val newRoute: NewRouteDraft? = null,

    // ── print picker ────────────────────────────────────────────────────────
    val printOpen: Boolean = false,
    val printRouteIds: Set<Long> = emptySet(),
    val printing: Boolean = false,
) : UiState {

    /**
     * Both getters recompute from overview on each read instead of keeping their own values, so
     * they stay in step whenever overview is replaced.
     */
    val routes: List<RouteSummary> get() = overview?.routes ?: emptyList()
    val riders: Int get() = overview?.riders ?: 0

    // ── tile sublines ───────────────────────────────────────────────────────

    val faresSummary: String get() {
        val bands = overview?.bands ?: emptyList()
        if (bands.isEmpty()) return "No fares set yet — every stop needs one"
        val amounts = bands.map { it.amount.toDoubleOrNull() ?: 0.0 }
        // Amounts are parsed only to rank the bands, and one that fails to parse ranks as zero;
        // the text shown is the band's own amount string. With amounts "500", "800" and "650", lo
        // is "500" and hi is "800", and if both picks are the same string only a single amount is
        // shown.
        val lo = bands[amounts.indexOf(amounts.min())].amount
        val hi = bands[amounts.indexOf(amounts.max())].amount
        val range = if (lo == hi) formatInrFull(lo) else "${formatInrFull(lo)} to ${formatInrFull(hi)}"
        val parts = mutableListOf("${bands.size} band${if (bands.size == 1) "" else "s"}", range)
        val skip = skipMonthsLabel(overview?.skipMonths ?: emptyList())
        parts += if (skip != null) "not billed in $skip" else "billed every month"
        return parts.joinToString(" · ")
    }

    val vehiclesSummary: String get() {
        val total = overview?.vehicles ?: 0
        if (total == 0) return "None yet — a route can be planned before its vehicle is fixed"
        // Vehicle ids are deduplicated, so a vehicle on two routes counts once and routes without
        // a vehicle add nothing; with 3 vehicles and routes using ids 1, 2 and 1, two are on
        // routes and one is reported as not on a route.
        val onRoutes = routes.mapNotNull { it.vehicle?.id }.toSet().size
        val onPaper = total - onRoutes
        val parts = mutableListOf("$total vehicle${if (total == 1) "" else "s"}")
        if (onPaper > 0) parts += "$onPaper not on a route"
        return parts.joinToString(" · ")
    }

    /**
     * One rider on four routes reads "1 student on 4 routes".
     */
    val routesHeadline: String get() =
        "$riders student${if (riders == 1) "" else "s"} on ${routes.size} route${if (routes.size == 1) "" else "s"}"
}
