package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.FareBandDto
import online.renlenex.app.data.remote.dto.RiderDto
import online.renlenex.app.data.remote.dto.RouteDetailDto
import online.renlenex.app.data.remote.dto.RouteSummaryDto
import online.renlenex.app.data.remote.dto.StopDto
import online.renlenex.app.data.remote.dto.StopStudentDto
import online.renlenex.app.data.remote.dto.StudentTransportDto
import online.renlenex.app.data.remote.dto.UnplacedRiderDto
import online.renlenex.app.data.remote.dto.VehicleDto
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.model.Rider
import online.renlenex.app.domain.model.RouteDetail
import online.renlenex.app.domain.model.RouteSummary
import online.renlenex.app.domain.model.Stop
import online.renlenex.app.domain.model.StopStudent
import online.renlenex.app.domain.model.StudentTransport
import online.renlenex.app.domain.model.UnplacedRider
import online.renlenex.app.domain.model.Vehicle
import online.renlenex.app.domain.model.VehicleKind

/**
 * Only the kind is converted, through VehicleKind.fromValue; every other field, including routes,
 * is copied as received.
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
 * The billing frequency goes through BillingFrequency.fromValue; stops and students pass through
 * unmapped.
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
 * A route without a vehicle keeps a null vehicle. Unlike RouteDetail, stops here pass through as
 * received rather than being mapped to Stop.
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
 * Students keep the server's order, and the band is mapped by the same rules as a standalone
 * FareBand.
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

private fun RouteDetailDto.toDomain(): RouteDetail = RouteDetail(
    id = id,
    name = name,
    vehicle = vehicle?.toDomain(),
    stops = stops.map(StopDto::toDomain),
    students = students,
    overCapacity = overCapacity,
)

/**
 * The vehicle may be absent and then stays null, while the band is always present and mapped.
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

private fun RiderDto.toDomain(): Rider = Rider(
    studentId = studentId,
    routeId = routeId,
    routeName = routeName,
    stopId = stopId,
    stopName = stopName,
)

private fun UnplacedRiderDto.toDomain(): UnplacedRider = UnplacedRider(
    studentId = studentId,
    name = name,
    admissionNo = admissionNo,
    className = className,
    tierLabel = tierLabel,
    amount = amount,
)
