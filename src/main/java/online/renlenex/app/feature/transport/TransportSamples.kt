/*
 * Builds fixed sample transport data: three vehicles, a four-route overview and a detailed route
 * with its stops and students. The overview and the detail both reuse sampleBus, and stop fares
 * are taken from previewBands by index, so that list needs at least three entries. Student ids
 * come from a counter that is shared across calls.
 */
package online.renlenex.app.feature.transport

import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.model.StopStudent
import online.renlenex.app.domain.model.TransportOverview
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind

/**
 * This bus is assigned to two routes in sampleOverview, so vehiclesSummary counts it once: ids 1
 * and 2 are on routes, and the third vehicle is reported as not on a route.
 */
internal val sampleBus = Vehicle(
    id = 1, registrationNo = "PB 10 AB 1234", kind = VehicleKind.BUS, seats = 40,
    driverName = "Gurpreet Singh", driverPhone = "98140 00000",
    attendantName = "Kamlesh Devi", attendantPhone = "98150 11111",
    routes = listOf("Route 1 — Model Town", "Route 3 — Dugri"),
)

/**
 * The null attendant fields give a sample where the optional crew details are absent.
 */
internal val sampleVan = Vehicle(
    id = 2, registrationNo = "PB 10 CD 5521", kind = VehicleKind.VAN, seats = 12,
    driverName = "Harjit", driverPhone = "98720 22222",
    attendantName = null, attendantPhone = null,
    routes = listOf("Route 2 — Sarabha Nagar"),
)

/** A registered vehicle on no route yet. */
internal val spareVan = Vehicle(
    id = 3, registrationNo = "PB 10 EF 9001", kind = VehicleKind.VAN, seats = 14,
    driverName = null, driverPhone = null, attendantName = null, attendantPhone = null,
    routes = emptyList(),
)

/** Four routes; Route 2 carries a finance flag and Route 4 has no vehicle yet. */
internal fun sampleOverview(billedWithoutStop: Int = 1) = TransportOverview(
    campusId = 1,
    routes = listOf(
        RouteSummary(1, "Route 1 — Model Town", sampleBus, stops = 8, students = 33, overCapacity = false),
        RouteSummary(2, "Route 2 — Sarabha Nagar", sampleVan, stops = 5, students = 14, overCapacity = true),
        RouteSummary(3, "Route 3 — Dugri", sampleBus, stops = 6, students = 22, overCapacity = false),
        RouteSummary(4, "Route 4 — Civil Lines", null, stops = 4, students = 0, overCapacity = false),
    ),
    vehicles = 3,
    bands = previewBands,
    skipMonths = listOf(5, 6), // May and June
    billedWithoutStop = billedWithoutStop,
)

// ── Route detail ────────────────────────────────────────────────────────────

private var nextSampleId = 100L

/**
 * Each student takes the next id from nextSampleId, which is never reset, so every call to
 * sampleRouteDetail yields new ids; the first student ever made gets id 100 and admission number
 * ADM-1000.
 */
private fun kids(vararg names: Pair<String, String>): List<StopStudent> =
    names.map { (name, klass) ->
        nextSampleId++.let {
            StopStudent(studentId = it, name = name, admissionNo = "ADM-${900 + it}", className = klass)
        }
    }

/** Route 1, stops in morning order; one stop has no riders. */
internal fun sampleRouteDetail(): RouteDetail {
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
    // The student count is written in by hand and equals the 3, 6, 0 and 2 students listed at the
    // four stops.
    return RouteDetail(1, "Route 1 — Model Town", sampleBus, stops, students = 11, overCapacity = false)
}
