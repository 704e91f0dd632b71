package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.model.StopStudent
import online.renlenex.app.domain.model.TransportOverview
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind

/**
 * Both Route 1 and Route 3 use this bus, so the vehicles tile counts it only once on routes.
 */
internal val sampleBus = Vehicle(
    id = 1, registrationNumber = "PB 10 AB 1234", kind = VehicleKind.BUS, seatCapacity = 40,
    driverName = "Gurpreet Singh", driverPhone = "98140 00000",
    escortName = "Kamlesh Devi", escortPhone = "98150 11111",
    routeLabels = listOf("Route 1 — Model Town", "Route 3 — Dugri"),
)

/**
 * No escort, to show a vehicle whose escort fields are null.
 */
internal val sampleVan = Vehicle(
    id = 2, registrationNumber = "PB 10 CD 5521", kind = VehicleKind.VAN, seatCapacity = 12,
    driverName = "Harjit", driverPhone = "98720 22222",
    escortName = null, escortPhone = null,
    routeLabels = listOf("Route 2 — Sarabha Nagar"),
)

/** A registered vehicle on no route yet. */
internal val spareVan = Vehicle(
    id = 3, registrationNumber = "PB 10 EF 9001", kind = VehicleKind.VAN, seatCapacity = 14,
    driverName = null, driverPhone = null, escortName = null, escortPhone = null,
    routeLabels = emptyList(),
)

/** Four routes; Route 2 carries a finance flag and Route 4 has no vehicle yet. */
internal fun sampleOverview(billedWithoutStop: Int = 1) = TransportOverview(
    graceDay = 1,
    routes = listOf(
        RouteSummary(1, "Route 1 — Model Town", sampleBus, stopCount = 8, riders = 33, financeFlagged = false),
        RouteSummary(2, "Route 2 — Sarabha Nagar", sampleVan, stopCount = 5, riders = 14, financeFlagged = true),
        RouteSummary(3, "Route 3 — Dugri", sampleBus, stopCount = 6, riders = 22, financeFlagged = false),
        RouteSummary(4, "Route 4 — Civil Lines", null, stopCount = 4, riders = 0, financeFlagged = false),
    ),
    unplaced = 3,
    bands = previewBands,
    skipMonths = listOf(5, 6), // May and June
    billedWithoutStop = billedWithoutStop,
)

// ── Route detail ────────────────────────────────────────────────────────────

private var nextSampleId = 100L

/**
 * Ids come from one counter shared across the file, so they never repeat between calls, and each
 * sampleRouteDetail call hands out fresh ids.
 */
private fun kids(vararg names: Pair<String, String>): List<StopStudent> =
    names.map { (name, klass) ->
        nextSampleId++.let {
            // The admission number adds 900 to the id, so id 100 gives ADM-1000.
            StopStudent(id = it, name = name, admissionNumber = "ADM-${900 + it}", className = klass)
        }
    }

/** Route 1, stops in morning order; one stop has no riders. */
internal fun sampleRouteDetail(): RouteDetail {
    // Morning times rise with the stop order while afternoon times fall, since the return run
    // visits stops in reverse. previewBands needs at least three entries.
    val stops = listOf(
        Stop(11, "Jamalpur Chowk", 1, "07:05", "14:55", previewBands[2],
            kids("Aarav Sharma" to "5-A", "Diya Kapoor" to "3-B", "Kabir Singh" to "8-A")),
        Stop(12, "Sector 32 market", 2, "07:15", "14:45", previewBands[1],
            kids("Meera Gill" to "1-A", "Ishaan Bedi" to "6-B", "Tara Anand" to "2-B",
                "Vihaan Rao" to "4-A", "Zoya Khan" to "7-A", "Arjun Pal" to "5-B")),
        Stop(13, "Model Town Ext. gate", 3, "07:25", "14:35", previewBands[1], emptyList()),
        Stop(14, "Krishna Mandir", 4, "07:40", "14:20", previewBands[0],
            kids("Ananya Arora" to "2-A", "Rohan Mehta" to "4-A")),
    )
    // Same id, name and bus as Route 1 in sampleOverview, so the detail lines up with its summary
    // row.
    return RouteDetail(1, "Route 1 — Model Town", sampleBus, stops, monthlyFee = 11, locked = false)
}
