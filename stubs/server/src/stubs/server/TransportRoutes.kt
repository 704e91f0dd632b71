// Stand-in for the school's REST server (not part of the product): transport — vehicles, fare
// bands, routes with their stops in pickup order, students seated on a stop, the months transport
// isn't billed, and printable route lists.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import kotlinx.serialization.Serializable

data class TrVehicleRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val registrationNo: String, val kind: String, val seats: Int?,
    val driverName: String?, val driverPhone: String?, val attendantName: String?, val attendantPhone: String?,
) : Row

data class TrBandRow(
    override val id: Long, override val orgId: Long, val campusId: Long, val label: String, val amount: BigDecimal, val billingFrequency: String, val position: Int,
) : Row

data class TrSettingsRow(override val id: Long, override val orgId: Long, val campusId: Long, val skipMonths: List<Int> = emptyList()) : Row

data class TrRouteRow(override val id: Long, override val orgId: Long, val campusId: Long, val name: String, val vehicleId: Long?) : Row

data class TrStopRow(
    override val id: Long, override val orgId: Long, val routeId: Long, val name: String, val position: Int, val pickupTime: String?,
    val dropTime: String?, val bandId: Long,
) : Row

/** A student's seat: the stop they board at, since [since]. */
data class TrSeatRow(override val id: Long, override val orgId: Long, val studentId: Long, val stopId: Long, val since: String) : Row

@Serializable data class TrVehicleJson(
    val id: Long, val registrationNo: String, val kind: String, val seats: Int?, val driverName: String?, val driverPhone: String?,
    val attendantName: String?, val attendantPhone: String?, val routes: List<String>,
)
@Serializable data class TrVehicleInput(
    val registrationNo: String, val kind: String, val seats: Int? = null, val driverName: String? = null, val driverPhone: String? = null,
    val attendantName: String? = null, val attendantPhone: String? = null, val campusId: Long? = null,
)
@Serializable data class TrBandJson(val id: Long, val label: String, val amount: String, val billingFrequency: String, val stops: Int, val students: Int)
@Serializable data class TrBandInput(val id: Long? = null, val label: String, val amount: String, val billingFrequency: String = "MONTHLY")
@Serializable data class TrBandsInput(val bands: List<TrBandInput>, val campusId: Long? = null)
@Serializable data class TrSettingsJson(val skipMonths: List<Int>)
@Serializable data class TrSettingsInput(val months: List<Int>, val campusId: Long? = null)
@Serializable data class TrRouteSummaryJson(val id: Long, val name: String, val vehicle: TrVehicleJson?, val stops: Int, val students: Int, val overCapacity: Boolean)
@Serializable data class TrOverviewJson(
    val campusId: Long, val routes: List<TrRouteSummaryJson>, val vehicles: Int, val bands: List<TrBandJson>, val skipMonths: List<Int>, val billedWithoutStop: Int,
)
@Serializable data class TrStopStudentJson(val studentId: Long, val name: String, val admissionNo: String, val className: String?)
@Serializable data class TrStopJson(
    val id: Long, val name: String, val position: Int, val pickupTime: String?, val dropTime: String?, val band: TrBandJson, val students: List<TrStopStudentJson>,
)
@Serializable data class TrRouteJson(val id: Long, val name: String, val vehicle: TrVehicleJson?, val stops: List<TrStopJson>, val students: Int, val overCapacity: Boolean)
@Serializable data class TrRouteInput(val name: String, val vehicleId: Long? = null, val campusId: Long? = null)
@Serializable data class TrStopInput(val id: Long? = null, val name: String, val pickupTime: String? = null, val dropTime: String? = null, val fareTierId: Long)
@Serializable data class TrStopsInput(val stops: List<TrStopInput>)
@Serializable data class TrBulkInput(val stopId: Long, val studentIds: List<Long>)
@Serializable data class TrBulkJson(val assigned: Int)
@Serializable data class TrAssignInput(val stopId: Long)
@Serializable data class TrStudentJson(
    val studentId: Long, val routeId: Long, val routeName: String, val stopId: Long, val stopName: String, val pickupTime: String?,
    val dropTime: String?, val band: TrBandJson, val vehicle: TrVehicleJson?, val since: String,
)
@Serializable data class TrRiderJson(val studentId: Long, val routeId: Long, val routeName: String, val stopId: Long, val stopName: String)
@Serializable data class TrRidersJson(val riders: List<TrRiderJson>, val unplaced: List<TrStopStudentJson>)
@Serializable data class TrClassRiderJson(val studentId: Long, val name: String)
@Serializable data class TrClassStopJson(val stopId: Long, val name: String, val pickupTime: String?, val dropTime: String?, val students: List<TrClassRiderJson>)
@Serializable data class TrClassRouteJson(val routeId: Long, val routeName: String, val vehicleNo: String?, val stops: List<TrClassStopJson>)
@Serializable data class TrClassJson(val classId: Long, val students: Int, val riders: Int, val routes: List<TrClassRouteJson>)
@Serializable data class TrParentJson(
    val studentId: Long, val routeName: String, val stopName: String, val pickupTime: String?, val dropTime: String?, val vehicleNo: String?,
    val driverName: String?, val driverPhone: String?, val attendantName: String?, val attendantPhone: String?, val skipMonths: List<Int>, val skippedNow: Boolean,
)

private val Store.trVehicles get() = table<TrVehicleRow>("trVehicles")
private val Store.trBands get() = table<TrBandRow>("trBands")
private val Store.trSettings get() = table<TrSettingsRow>("trSettings")
private val Store.trRoutes get() = table<TrRouteRow>("trRoutes")
private val Store.trStops get() = table<TrStopRow>("trStops")
private val Store.trSeats get() = table<TrSeatRow>("trSeats")

private val VEHICLE_KINDS = setOf("BUS", "VAN", "AUTO", "OTHER")
private val BAND_FREQUENCIES = setOf("MONTHLY", "QUARTERLY", "TERM", "HALF_YEARLY", "ANNUAL")

private fun Store.stopsOf(routeId: Long) = trStops.all().filter { it.routeId == routeId }.sortedBy { it.position }
private fun Store.seatsAt(stopId: Long) = trSeats.all().filter { it.stopId == stopId }
private fun Store.ridersOf(routeId: Long) = stopsOf(routeId).sumOf { seatsAt(it.id).size }

private fun Store.trVehicleJson(v: TrVehicleRow) = TrVehicleJson(
    v.id, v.registrationNo, v.kind, v.seats, v.driverName, v.driverPhone, v.attendantName, v.attendantPhone,
    trRoutes.of(v.orgId).filter { it.vehicleId == v.id }.map { it.name },
)

private fun Store.trBandJson(b: TrBandRow): TrBandJson {
    val stops = trStops.of(b.orgId).filter { it.bandId == b.id }
    return TrBandJson(b.id, b.label, money(b.amount), b.billingFrequency, stops.size, stops.sumOf { seatsAt(it.id).size })
}

private fun Store.overCapacity(r: TrRouteRow) = r.vehicleId?.let { trVehicles[it]?.seats }?.let { ridersOf(r.id) > it } ?: false

private fun Store.trSummary(r: TrRouteRow) =
    TrRouteSummaryJson(r.id, r.name, r.vehicleId?.let { trVehicles[it] }?.let { trVehicleJson(it) }, stopsOf(r.id).size, ridersOf(r.id), overCapacity(r))

private fun Store.trRider(studentId: Long): TrStopStudentJson {
    val st = students[studentId]
    return TrStopStudentJson(studentId, st?.person?.fullName.orEmpty(), st?.admissionNo.orEmpty(), currentClass(studentId)?.label)
}

private fun Store.trRouteJson(r: TrRouteRow) = TrRouteJson(
    r.id, r.name, r.vehicleId?.let { trVehicles[it] }?.let { trVehicleJson(it) },
    stopsOf(r.id).map { s ->
        TrStopJson(s.id, s.name, s.position, s.pickupTime, s.dropTime, trBandJson(trBands[s.bandId]!!), seatsAt(s.id).map { trRider(it.studentId) })
    },
    ridersOf(r.id), overCapacity(r),
)

private fun Store.trSkipMonths(orgId: Long, campusId: Long) = trSettings.of(orgId).firstOrNull { it.campusId == campusId }?.skipMonths.orEmpty()

private fun Store.trSeatOf(studentId: Long) = trSeats.all().firstOrNull { it.studentId == studentId }

/** The bus line on a rider's bill of a [freq] run from [start]: their stop's fare band, left off in a month transport isn't billed. */
internal fun Store.busLine(studentId: Long, freq: String, start: String): FeeLine? {
    val band = trSeatOf(studentId)?.let { trBands[trStops[it.stopId]!!.bandId] }?.takeIf { it.billingFrequency == freq } ?: return null
    if (freq == "MONTHLY" && java.time.LocalDate.parse(start).monthValue in trSkipMonths(band.orgId, band.campusId)) return null
    return FeeLine("Transport (${band.label})", null, band.amount)
}

private fun Store.trStudentJson(seat: TrSeatRow): TrStudentJson {
    val stop = trStops[seat.stopId]!!
    val route = trRoutes[stop.routeId]!!
    return TrStudentJson(seat.studentId, route.id, route.name, stop.id, stop.name, stop.pickupTime, stop.dropTime, trBandJson(trBands[stop.bandId]!!),
        route.vehicleId?.let { trVehicles[it] }?.let { trVehicleJson(it) }, seat.since)
}

/** Seats [studentId] at [stop], moving them from any other stop; false when already seated there. */
private fun Store.seat(orgId: Long, studentId: Long, stop: TrStopRow): Boolean = tx {
    students.require(orgId, studentId)
    val current = trSeatOf(studentId)
    if (current?.stopId == stop.id) return@tx false
    current?.let { trSeats.remove(it.id) }
    trSeats.insert { TrSeatRow(it, orgId, studentId, stop.id, today()) }
    true
}

private fun Store.trRouteName(orgId: Long, campusId: Long, name: String, except: Long?): String {
    val n = name.trim().ifEmpty { invalid("name", "Name the route") }
    if (trRoutes.of(orgId).any { it.campusId == campusId && it.id != except && it.name.equals(n, true) }) conflict("A route is already called $n")
    return n
}

fun Route.transportRoutes(store: Store) {
    fun ApplicationCall.trCampus(asked: Long? = null) = store.campusFor(session, asked ?: qLong("campusId"))
    fun ApplicationCall.routesHere(campusId: Long) = store.trRoutes.of(session.orgId).filter { it.campusId == campusId }

    get("transport/overview") {
        val s = call.session
        val campusId = call.trCampus()
        call.respond(TrOverviewJson(
            campusId, call.routesHere(campusId).map { store.trSummary(it) }, store.trVehicles.of(s.orgId).count { it.campusId == campusId },
            store.trBands.of(s.orgId).filter { it.campusId == campusId }.sortedBy { it.position }.map { store.trBandJson(it) },
            store.trSkipMonths(s.orgId, campusId), 0,
        ))
    }
    get("transport/riders") {
        val campusId = call.trCampus()
        val riders = call.routesHere(campusId).flatMap { r ->
            store.stopsOf(r.id).flatMap { stop -> store.seatsAt(stop.id).map { TrRiderJson(it.studentId, r.id, r.name, stop.id, stop.name) } }
        }
        call.respond(TrRidersJson(riders, emptyList()))
    }

    get("transport/vehicles") {
        val campusId = call.trCampus()
        call.respond(store.trVehicles.of(call.session.orgId).filter { it.campusId == campusId }.map { store.trVehicleJson(it) })
    }
    fun ApplicationCall.vehicleFrom(r: TrVehicleInput, existing: TrVehicleRow?): TrVehicleRow {
        val reg = r.registrationNo.trim().uppercase().ifEmpty { invalid("registrationNo", "Enter the registration number") }
        if (r.kind !in VEHICLE_KINDS) invalid("kind", "Pick bus, van, auto or other")
        if (r.seats != null && r.seats !in 1..200) invalid("seats", "Seats between 1 and 200")
        val campusId = existing?.campusId ?: trCampus(r.campusId)
        if (store.trVehicles.of(session.orgId).any { it.campusId == campusId && it.id != existing?.id && it.registrationNo == reg }) {
            conflict("$reg is already on the list")
        }
        fun clean(v: String?) = v?.trim()?.ifEmpty { null }
        return TrVehicleRow(existing?.id ?: store.nextId(), session.orgId, campusId, reg, r.kind, r.seats, clean(r.driverName), clean(r.driverPhone),
            clean(r.attendantName), clean(r.attendantPhone))
    }
    post("transport/vehicles") {
        val r = call.receive<TrVehicleInput>()
        call.respond(store.trVehicleJson(store.tx { store.trVehicles.put(call.vehicleFrom(r, null)) }))
    }
    put("transport/vehicles/{id}") {
        val r = call.receive<TrVehicleInput>()
        call.respond(store.trVehicleJson(store.tx { store.trVehicles.put(call.vehicleFrom(r, store.trVehicles.require(call.session.orgId, call.idParam()))) }))
    }
    delete("transport/vehicles/{id}") {
        store.tx {
            val v = store.trVehicles.require(call.session.orgId, call.idParam())
            store.trRoutes.of(v.orgId).filter { it.vehicleId == v.id }.forEach { store.trRoutes.put(it.copy(vehicleId = null)) }
            store.trVehicles.remove(v.id)
        }
        call.respond(HttpStatusCode.NoContent)
    }

    get("transport/bands") {
        val campusId = call.trCampus()
        call.respond(store.trBands.of(call.session.orgId).filter { it.campusId == campusId }.sortedBy { it.position }.map { store.trBandJson(it) })
    }
    put("transport/bands") {
        val s = call.session
        val r = call.receive<TrBandsInput>()
        val campusId = call.trCampus(r.campusId)
        val saved = store.tx {
            val old = store.trBands.of(s.orgId).filter { it.campusId == campusId }
            val checked = r.bands.mapIndexed { i, b ->
                if (b.label.isBlank()) invalid("bands[$i].label", "Name the band")
                val amount = b.amount.trim().toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ZERO } ?: invalid("bands[$i].amount", "Enter the fare")
                if (b.billingFrequency !in BAND_FREQUENCIES) invalid("bands[$i].billingFrequency", "Pick how often it bills")
                if (b.id != null && old.none { it.id == b.id }) invalid("bands[$i].id", "That band is gone; reload")
                Triple(b, amount, i)
            }
            old.filter { o -> checked.none { it.first.id == o.id } }.forEach { o ->
                if (store.trStops.all().any { it.bandId == o.id }) conflict("${o.label} still has stops; move them to another band first")
                store.trBands.remove(o.id)
            }
            checked.map { (b, amount, i) ->
                store.trBands.put(TrBandRow(b.id ?: store.nextId(), s.orgId, campusId, b.label.trim(), amount, b.billingFrequency, i))
            }
        }
        call.respond(saved.map { store.trBandJson(it) })
    }
    get("transport/settings") { call.respond(TrSettingsJson(store.trSkipMonths(call.session.orgId, call.trCampus()))) }
    put("transport/settings") {
        val s = call.session
        val r = call.receive<TrSettingsInput>()
        if (r.months.any { it !in 1..12 }) invalid("months", "Months are 1 to 12")
        val campusId = call.trCampus(r.campusId)
        val months = r.months.distinct().sorted()
        store.tx {
            val row = store.trSettings.of(s.orgId).firstOrNull { it.campusId == campusId }
            store.trSettings.put(row?.copy(skipMonths = months) ?: TrSettingsRow(store.nextId(), s.orgId, campusId, months))
        }
        call.respond(TrSettingsJson(months))
    }

    post("transport/routes") {
        val s = call.session
        val r = call.receive<TrRouteInput>()
        val campusId = call.trCampus(r.campusId)
        r.vehicleId?.let { store.trVehicles.require(s.orgId, it) }
        val route = store.tx { store.trRoutes.insert { TrRouteRow(it, s.orgId, campusId, store.trRouteName(s.orgId, campusId, r.name, null), r.vehicleId) } }
        call.respond(store.trRouteJson(route))
    }
    get("transport/routes/print") {
        val s = call.session
        val ids = call.qStr("routeIds")?.split(",")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
        val routes = ids.map { store.trRoutes.require(s.orgId, it) }
        val lines = routes.flatMap { r ->
            val v = r.vehicleId?.let { store.trVehicles[it] }
            listOf(r.name to listOfNotNull(v?.registrationNo, v?.driverName, v?.driverPhone).joinToString(" · ")) +
                store.stopsOf(r.id).map { stop ->
                    "${stop.position}. ${stop.name} ${stop.pickupTime.orEmpty()}" to store.seatsAt(stop.id).joinToString(", ") { store.trRider(it.studentId).name }
                }
        }
        call.respondText(htmlPage("Route lists · ${store.organizations[s.orgId]?.name.orEmpty()}", lines), ContentType.Text.Html)
    }
    get("transport/routes/{id}") { call.respond(store.trRouteJson(store.trRoutes.require(call.session.orgId, call.idParam()))) }
    put("transport/routes/{id}") {
        val s = call.session
        val r = call.receive<TrRouteInput>()
        r.vehicleId?.let { store.trVehicles.require(s.orgId, it) }
        val route = store.tx {
            val old = store.trRoutes.require(s.orgId, call.idParam())
            store.trRoutes.put(old.copy(name = store.trRouteName(s.orgId, old.campusId, r.name, old.id), vehicleId = r.vehicleId))
        }
        call.respond(store.trRouteJson(route))
    }
    delete("transport/routes/{id}") {
        store.tx {
            val route = store.trRoutes.require(call.session.orgId, call.idParam())
            if (store.ridersOf(route.id) > 0) conflict("Students ride this route; move them first")
            store.stopsOf(route.id).forEach { stop -> store.seatsAt(stop.id).forEach { store.trSeats.remove(it.id) }; store.trStops.remove(stop.id) }
            store.trRoutes.remove(route.id)
        }
        call.respond(HttpStatusCode.NoContent)
    }
    put("transport/routes/{routeId}/stops") {
        val s = call.session
        val r = call.receive<TrStopsInput>()
        val route = store.tx {
            val route = store.trRoutes.require(s.orgId, call.idParam("routeId"))
            val old = store.stopsOf(route.id)
            r.stops.forEachIndexed { i, st ->
                if (st.name.isBlank()) invalid("stops[$i].name", "Name the stop")
                store.trBands.find(s.orgId, st.fareTierId)?.takeIf { it.campusId == route.campusId } ?: invalid("stops[$i].fareTierId", "Pick a fare band")
                if (st.id != null && old.none { it.id == st.id }) invalid("stops[$i].id", "That stop is gone; reload")
            }
            old.filter { o -> r.stops.none { it.id == o.id } }.forEach { o ->
                if (store.seatsAt(o.id).isNotEmpty()) conflict("${o.name} still has students; move them to another stop first")
                store.trStops.remove(o.id)
            }
            r.stops.forEachIndexed { i, st ->
                store.trStops.put(TrStopRow(st.id ?: store.nextId(), s.orgId, route.id, st.name.trim(), i + 1,
                    st.pickupTime?.trim()?.ifEmpty { null }, st.dropTime?.trim()?.ifEmpty { null }, st.fareTierId))
            }
            route
        }
        call.respond(store.trRouteJson(route))
    }
    post("transport/routes/{routeId}/students") {
        val s = call.session
        val r = call.receive<TrBulkInput>()
        val assigned = store.tx {
            val route = store.trRoutes.require(s.orgId, call.idParam("routeId"))
            val stop = store.trStops.find(s.orgId, r.stopId)?.takeIf { it.routeId == route.id } ?: invalid("stopId", "Pick a stop on this route")
            if (r.studentIds.isEmpty()) invalid("studentIds", "Pick who rides")
            r.studentIds.distinct().count { store.seat(s.orgId, it, stop) }
        }
        call.respond(TrBulkJson(assigned))
    }
    get("transport/students/{studentId}") {
        val id = call.idParam("studentId")
        store.students.require(call.session.orgId, id)
        val seat = store.trSeatOf(id) ?: return@get call.respond(HttpStatusCode.NoContent)
        call.respond(store.trStudentJson(seat))
    }
    put("transport/students/{studentId}") {
        val s = call.session
        val id = call.idParam("studentId")
        val r = call.receive<TrAssignInput>()
        val stop = store.trStops.find(s.orgId, r.stopId) ?: invalid("stopId", "Pick a stop")
        store.seat(s.orgId, id, stop)
        call.respond(store.trStudentJson(store.trSeatOf(id)!!))
    }
    delete("transport/students/{studentId}") {
        val id = call.idParam("studentId")
        store.students.require(call.session.orgId, id)
        store.tx { store.trSeatOf(id)?.let { store.trSeats.remove(it.id) } }
        call.respond(HttpStatusCode.NoContent)
    }
    get("transport/classes/{classId}") {
        val s = call.session
        val c = store.classes.require(s.orgId, call.idParam("classId"))
        val kids = store.classStudents(c)
        val seats = kids.mapNotNull { store.trSeatOf(it.id) }
        val routes = seats.groupBy { store.trStops[it.stopId]!!.routeId }.map { (routeId, inRoute) ->
            val route = store.trRoutes[routeId]!!
            TrClassRouteJson(routeId, route.name, route.vehicleId?.let { store.trVehicles[it]?.registrationNo },
                inRoute.groupBy { it.stopId }.map { (stopId, at) ->
                    val stop = store.trStops[stopId]!!
                    TrClassStopJson(stopId, stop.name, stop.pickupTime, stop.dropTime, at.map { TrClassRiderJson(it.studentId, store.trRider(it.studentId).name) })
                }.sortedBy { store.trStops[it.stopId]!!.position })
        }
        call.respond(TrClassJson(c.id, kids.size, seats.size, routes))
    }
    get("parent/children/{studentId}/transport") {
        val s = call.session
        val id = call.idParam("studentId")
        if (store.guardianLinks(id).none { it.guardianId == s.user.guardianId }) notFound()
        val seat = store.trSeatOf(id) ?: return@get call.respond(HttpStatusCode.NoContent)
        val stop = store.trStops[seat.stopId]!!
        val route = store.trRoutes[stop.routeId]!!
        val v = route.vehicleId?.let { store.trVehicles[it] }
        val skip = store.trSkipMonths(s.orgId, route.campusId)
        call.respond(TrParentJson(id, route.name, stop.name, stop.pickupTime, stop.dropTime, v?.registrationNo, v?.driverName, v?.driverPhone,
            v?.attendantName, v?.attendantPhone, skip, java.time.LocalDate.now().monthValue in skip))
    }
}
