/*
 * Adapts the remote transport API to the domain-level TransportRepository. Each public method
 * makes one API call, or picks create versus update from whether an id is given. It maps the
 * response DTOs into domain models with the private extension mappers at the bottom of the file.
 * Everything runs inside call, so both network errors and mapping errors come back as
 * AppResult.Failure. The only state held is the api instance, and no method depends on another
 * having been called first.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.TransportApi
import online.renlenex.app.data.remote.dto.BulkAssignRequestDto
import online.renlenex.app.data.remote.dto.FareBandDto
import online.renlenex.app.data.remote.dto.FareBandInputDto
import online.renlenex.app.data.remote.dto.RiderDto
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.RouteSummaryDto
import online.renlenex.app.data.remote.dto.SaveFareBandsRequestDto
import online.renlenex.app.data.remote.dto.SaveRouteRequestDto
import online.renlenex.app.data.remote.dto.SaveStopsRequestDto
import online.renlenex.app.data.remote.dto.SaveTransportSettingsRequestDto
import online.renlenex.app.data.remote.dto.SaveVehicleRequestDto
import online.renlenex.app.data.remote.dto.StopDto
import online.renlenex.app.data.remote.dto.StopInputDto
import online.renlenex.app.data.remote.dto.StopStudentDto
import online.renlenex.app.data.remote.dto.StudentTransportDto
import online.renlenex.app.data.remote.dto.UnplacedRiderDto
import online.renlenex.app.data.remote.dto.VehicleDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.ClassRider
import online.renlenex.app.domain.model.ClassRoute
import online.renlenex.app.domain.model.ClassStop
import online.renlenex.app.domain.model.ClassTransport
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.Rider
import online.renlenex.app.domain.model.Riders
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.model.StopInput
import online.renlenex.app.domain.model.StopStudent
import online.renlenex.app.domain.model.StudentTransport
import online.renlenex.app.domain.model.TransportOverview
import online.renlenex.app.domain.model.UnplacedRider
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind
import online.renlenex.app.domain.repository.FareBandDraftInput
import online.renlenex.app.domain.repository.TransportRepository

/**
 * Every override wraps its work in call, so callers receive an AppResult rather than an exception,
 * except for coroutine cancellation.
 */
class TransportRepositoryImpl(private val api: TransportApi) : TransportRepository {

    /**
     * Routes and bands are mapped to domain types, while vehicles, skipMonths and
     * billedWithoutStop are copied from the response as received.
     */
    override suspend fun overview(campusId: Long?): AppResult<TransportOverview> = call {
        val d = api.overview(campusId)
        TransportOverview(
            campusId = d.campusId,
            routes = d.routes.map { it.toDomain() }, vehicles = d.vehicles,
            bands = d.bands.map { it.toDomain() },
            skipMonths = d.skipMonths, billedWithoutStop = d.billedWithoutStop,
        )
    }

    /**
     * Placed riders and unplaced riders come from one response and are mapped separately into the
     * two Riders lists.
     */
    override suspend fun riders(campusId: Long?): AppResult<Riders> = call {
        val x = api.riders(campusId)
        Riders(x.riders.map { it.toDomain() }, x.unplaced.map { it.toDomain() })
    }

    override suspend fun vehicles(campusId: Long?): AppResult<List<Vehicle>> = call {
        api.vehicles(campusId).map { it.toDomain() }
    }

    override suspend fun saveVehicle(
        id: Long?, registrationNo: String, kind: VehicleKind, seats: Int?,
        driverName: String?, driverPhone: String?, attendantName: String?,
        attendantPhone: String?, campusId: Long?,
    ): AppResult<Vehicle> = call {
        // The DTO is built positionally, so its argument order must match the
        // SaveVehicleRequestDto constructor. Several neighbouring parameters are String?, so
        // swapping two of them would still compile while sending the wrong fields.
        val body = SaveVehicleRequestDto(
            registrationNo, kind.value, seats, driverName, driverPhone,
            attendantName, attendantPhone, campusId,
        )
        (if (id == null) api.createVehicle(body) else api.updateVehicle(id, body)).toDomain()
    }

    /**
     * Returns the API's result directly, so Success carries whatever Unit-typed value the call
     * returns.
     */
    override suspend fun deleteVehicle(id: Long): AppResult<Unit> =
        call { api.deleteVehicle(id) }

    override suspend fun bands(campusId: Long?): AppResult<List<FareBand>> = call {
        api.bands(campusId).map { it.toDomain() }
    }

    override suspend fun saveBands(
        bands: List<FareBandDraftInput>, campusId: Long?,
    ): AppResult<List<FareBand>> = call {
        // All drafts go in a single request along with campusId, and the result is the band list
        // the server returns, not the drafts that were sent.
        api.saveBands(
            SaveFareBandsRequestDto(
                bands.map { FareBandInputDto(it.id, it.label, it.amount, it.billingFrequency) },
                campusId,
            ),
        ).map { it.toDomain() }
    }

    /**
     * Only skipMonths is taken from the settings response, and any other fields it carries are
     * dropped.
     */
    override suspend fun skipMonths(campusId: Long?): AppResult<List<Int>> =
        call { api.settings(campusId).skipMonths }

    /**
     * The returned months are the ones echoed in the server's response, so they may differ from
     * the months argument if the server normalises them.
     */
    override suspend fun saveSkipMonths(months: List<Int>, campusId: Long?): AppResult<List<Int>> =
        call { api.saveSettings(SaveTransportSettingsRequestDto(months, campusId)).skipMonths }

    override suspend fun saveRoute(
        id: Long?, name: String, vehicleId: Long?, campusId: Long?,
    ): AppResult<RouteDetail> = call {
        // As with saveVehicle, a null id creates a new route and a non-null id updates that route,
        // using the same body in both cases.
        val body = SaveRouteRequestDto(name, vehicleId, campusId)
        (if (id == null) api.createRoute(body) else api.updateRoute(id, body)).toDomain()
    }

    override suspend fun route(id: Long): AppResult<RouteDetail> =
        call { api.route(id).toDomain() }

    override suspend fun deleteRoute(id: Long): AppResult<Unit> =
        call { api.deleteRoute(id) }

    override suspend fun saveStops(routeId: Long, stops: List<StopInput>): AppResult<RouteDetail> =
        call {
            // Stops are sent in the order the caller listed them, and the updated route detail
            // from the response is returned.
            api.saveStops(
                routeId,
                SaveStopsRequestDto(
                    stops.map {
                        StopInputDto(it.id, it.name, it.pickupTime, it.dropTime, it.fareBandId)
                    },
                ),
            ).toDomain()
        }

    override suspend fun bulkAssign(
        routeId: Long, stopId: Long, studentIds: List<Long>,
    ): AppResult<Int> = call {
        // The result is the assigned count reported by the server, which need not equal
        // studentIds.size.
        api.bulkAssign(routeId, BulkAssignRequestDto(stopId, studentIds)).assigned
    }

    override suspend fun studentTransport(studentId: Long): AppResult<StudentTransport?> =
        call { api.studentTransport(studentId)?.toDomain() }

    override suspend fun assign(studentId: Long, stopId: Long): AppResult<StudentTransport> =
        call { api.assign(studentId, stopId).toDomain() }

    override suspend fun unassign(studentId: Long): AppResult<Unit> =
        call { api.unassign(studentId) }

    override suspend fun printRoutes(routeIds: List<Long>): AppResult<String> =
        call { api.printRoutes(routeIds) }

    override suspend fun classTransport(classId: Long): AppResult<ClassTransport> = call {
        // The nested route, stop and student structure is mapped inline here instead of through
        // the extension mappers. Each student keeps only its studentId and name.
        val x = api.classTransport(classId)
        ClassTransport(
            x.classId, x.students, x.riders,
            x.routes.map { r ->
                ClassRoute(
                    r.routeId, r.routeName, r.vehicleNo,
                    r.stops.map { s ->
                        ClassStop(
                            s.stopId, s.name, s.pickupTime, s.dropTime,
                            s.students.map { st -> ClassRider(st.studentId, st.name) },
                        )
                    },
                )
            },
        )
    }

    // Cancellation is rethrown so coroutine cancellation still propagates; other errors become Failure.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // block runs inside the try, so exceptions thrown while mapping DTOs, for example from a
        // fromValue lookup, are caught here as well. Because call is inline, block may call
        // suspend functions.
        AppResult.Success(block())
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        // Any other Throwable, including Error subclasses, is turned into a domain error.
        AppResult.Failure(t.toDomainError())
    }
}

/**
 * kind is converted through VehicleKind.fromValue; routes and all other fields are copied as
 * received.
 */
private fun VehicleDto.toDomain(): Vehicle = Vehicle(
    id = id,
    registrationNo = registrationNo,
    kind = VehicleKind.fromValue(kind),
    seats = seats,
    driverName = driverName,
    driverPhone = driverPhone,
    attendantName = attendantName,
    attendantPhone = attendantPhone,
    routes = routes,
)

/**
 * billingFrequency goes through BillingFrequency.fromValue; the stops and students values are
 * copied unchanged.
 */
private fun FareBandDto.toDomain(): FareBand = FareBand(
    id = id,
    label = label,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    stops = stops,
    students = students,
)

/**
 * A route with no vehicle keeps vehicle as null instead of failing.
 */
private fun RouteSummaryDto.toDomain(): RouteSummary = RouteSummary(
    id = id,
    name = name,
    vehicle = vehicle?.toDomain(),
    stops = stops,
    students = students,
    overCapacity = overCapacity,
)

private fun StopStudentDto.toDomain(): StopStudent = StopStudent(
    studentId = studentId,
    name = name,
    admissionNo = admissionNo,
    className = className,
)

/**
 * Unlike vehicle elsewhere, band is dereferenced without a null check, and the students list is
 * mapped element by element.
 */
private fun StopDto.toDomain(): Stop = Stop(
    id = id,
    name = name,
    position = position,
    pickupTime = pickupTime,
    dropTime = dropTime,
    band = band.toDomain(),
    students = students.map(StopStudentDto::toDomain),
)

/**
 * Stops are mapped in the order the server sent them. Here students and overCapacity are copied as
 * received, not recomputed.
 */
private fun RouteDetailDto.toDomain(): RouteDetail = RouteDetail(
    id = id,
    name = name,
    vehicle = vehicle?.toDomain(),
    stops = stops.map(StopDto::toDomain),
    students = students,
    overCapacity = overCapacity,
)

/**
 * band is mapped without a null check while vehicle may be null. since is copied unchanged.
 */
private fun StudentTransportDto.toDomain(): StudentTransport = StudentTransport(
    studentId = studentId,
    routeId = routeId,
    routeName = routeName,
    stopId = stopId,
    stopName = stopName,
    pickupTime = pickupTime,
    dropTime = dropTime,
    band = band.toDomain(),
    vehicle = vehicle?.toDomain(),
    since = since,
)

/**
 * Copies the route and stop identifiers and names for one placed rider.
 */
private fun RiderDto.toDomain(): Rider = Rider(
    studentId = studentId,
    routeId = routeId,
    routeName = routeName,
    stopId = stopId,
    stopName = stopName,
)

/**
 * Copies an unplaced rider's student details together with its tierLabel and amount as received.
 */
private fun UnplacedRiderDto.toDomain(): UnplacedRider = UnplacedRider(
    studentId = studentId,
    name = name,
    admissionNo = admissionNo,
    className = className,
    tierLabel = tierLabel,
    amount = amount,
)
