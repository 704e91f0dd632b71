package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClassTransport
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.Riders
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.StopInput
import online.renlenex.app.domain.model.StudentTransport
import online.renlenex.app.domain.model.TransportOverview
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind

/**
 * Transport.
 */
interface TransportRepository {

    /** Dashboard counts. */
    suspend fun overview(campusId: Long?): AppResult<TransportOverview?>

    /** Roll call: who rides. */
    suspend fun riders(campusId: Long?): AppResult<Riders>

    suspend fun vehicles(campusId: Long?): AppResult<List<Vehicle>>

    /**
     * Only registrationNo and kind are required. Seats and the driver and attendant contacts are
     * nullable.
     */
    suspend fun saveVehicle(
        id: Long?,
        registrationNo: String,
        kind: VehicleKind,
        seats: Int?,
        driverName: String?,
        driverPhone: String?,
        attendantName: String?,
        attendantPhone: String?,
        campusId: Long?,
    ): AppResult<Vehicle>

    /**
     * Returns Unit, unlike saveVehicle, which returns the saved Vehicle.
     */
    suspend fun deleteVehicle(id: Long): AppResult<Unit>

    suspend fun bands(campusId: Long?): AppResult<List<FareBand>>

    /** Full-set replace. */
    suspend fun saveBands(bands: List<FareBandDraftInput>, campusId: Long?): AppResult<List<FareBand>>

    /**
     * Months travel as plain Ints. saveSkipMonths returns a list, so callers can take the saved
     * set from its result.
     */
    suspend fun skipMonths(campusId: Long?): AppResult<List<Int>>

    suspend fun saveSkipMonths(months: List<Int>, campusId: Long?): AppResult<List<Int>>

    /**
     * vehicleId is nullable. Returns a RouteDetail, the same type route returns.
     */
    suspend fun saveRoute(id: Long?, name: String, vehicleId: Long?, campusId: Long?): AppResult<RouteDetail>

    /** Route + its stops. */
    suspend fun route(id: Long): AppResult<RouteDetail>

    /**
     * Returns Unit. route and saveStops return RouteDetail.
     */
    suspend fun deleteRoute(id: Long): AppResult<Unit>

    /** Full-set stop replace; returns the refreshed route detail. */
    suspend fun saveStops(routeId: Long, stops: List<StopInput>): AppResult<RouteDetail>

    /** Bulk-assign students to one stop. */
    suspend fun bulkAssign(routeId: Long, stopId: Long, studentIds: List<Long>): AppResult<Int>

    /** One student's seat. */
    suspend fun studentTransport(studentId: Long): AppResult<StudentTransport?>

    /** Assign (or move/change pickup) → refreshed seat. */
    suspend fun assign(studentId: Long, stopId: Long): AppResult<StudentTransport>

    /**
     * Takes only the student id, with no stop, unlike assign.
     */
    suspend fun unassign(studentId: Long): AppResult<Unit>

    /** Stop print sheet (HTML) for the given routes. */
    suspend fun printRoutes(routeIds: List<Long>): AppResult<String>

    /** Transport flags for every student in a class. */
    suspend fun classTransport(classId: Long): AppResult<ClassTransport>
}
