/*
 * Walks one transport set-up through its view models against StandIn, after a school with two
 * Class 4 students is posted with the office token. A bus is added in VehiclesViewModel and fare
 * bands in FaresViewModel. A route is created from TransportHomeViewModel, whose OpenRoute effect
 * parameterises RouteViewModel, and riders are placed through the route and StopPickerViewModel.
 * Each screen is checked after validation errors and after saving, and the June and May invoice
 * previews confirm how the fares reach billing.
 */
package online.renlenex.app.feature.transport

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.feature.fees.publish.PublishInvoicesIntent
import online.renlenex.app.feature.fees.publish.PublishInvoicesViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf

/** Transport set-up through its view models, against the server stand-in. */
class TransportJobsTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `a vehicle, fare bands, a route with stops, and students put on a stop`() = runBlocking {
        val school = standIn.registerSchool("office@transport.test")
        // Posts with the office token and returns the new record's id.
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        val year = currentAcademicYear()
        val four = post("classes", """{"name":"Class 4","section":"B","academicYear":"$year"}""")
        val ishita = post("students", """{"person":{"firstName":"Ishita"},"enrollment":{"classId":$four,"academicYear":"$year"}}""")
        val kabir = post("students", """{"person":{"firstName":"Kabir"},"enrollment":{"classId":$four,"academicYear":"$year"}}""")
        // The records exist before sign-in, and every view model below is got after it.
        app.signIn(school.email)

        // A bus; the registration number is required.
        val vehicles = app.get<VehiclesViewModel>()
        vehicles.state.await { !it.loading }
        vehicles.onIntent(VehiclesIntent.Add)
        vehicles.onIntent(VehiclesIntent.Save)
        // Saving an empty draft reports only the registration number.
        assertEquals(mapOf("registrationNo" to "Enter the registration number"), vehicles.state.await { it.editor?.fieldErrors?.isNotEmpty() == true }.editor!!.fieldErrors)
        vehicles.onIntent(VehiclesIntent.Field(VehicleDraft(registrationNo = "pb 10 ab 1234", seats = "40", driverName = "Gurpreet")))
        vehicles.onIntent(VehiclesIntent.Save)
        val bus = vehicles.state.await { it.editor == null && it.vehicles.isNotEmpty() }.vehicles.single()
        // The number is upper-cased and the seat text parsed, so "pb 10 ab 1234" and "40" become
        // PB 10 AB 1234 and 40.
        assertEquals("PB 10 AB 1234" to 40, bus.registrationNo to bus.seats)

        // Two fare bands; a band needs a name.
        val fares = app.get<FaresViewModel>()
        fares.state.await { !it.loading }
        fares.onIntent(FaresIntent.AddBand)
        fares.onIntent(FaresIntent.AddBand)
        // The two new drafts' keys, in the order added; destructuring reads the first two.
        val (near, far) = fares.currentState.drafts.map { it.key }
        fares.onIntent(FaresIntent.SetAmount(near, "800"))
        fares.onIntent(FaresIntent.Save)
        // Both bands lack a name; the far band's missing amount adds no error, since the map holds
        // just these two entries.
        assertEquals(mapOf(near to "Name the band", far to "Name the band"), fares.state.await { it.rowErrors.isNotEmpty() }.rowErrors)
        fares.onIntent(FaresIntent.SetLabel(near, "Up to 3 km"))
        fares.onIntent(FaresIntent.SetLabel(far, "Over 3 km"))
        fares.onIntent(FaresIntent.SetAmount(far, "1100"))
        // Month 5 is toggled so the fares are not billed in May, as the previews below expect.
        fares.onIntent(FaresIntent.ToggleMonth(5))
        fares.onIntent(FaresIntent.Save)
        assertEquals(FaresEffect.Message("Fares saved"), fares.effects.await())
        val bands = fares.state.await { !it.saving && it.bands.size == 2 }.bands
        // Amounts come back with two decimals: 800 becomes 800.00.
        assertEquals(listOf("800.00", "1100.00"), bands.map { it.amount })

        // A route on the bus; it opens straight into its stops.
        val home = app.get<TransportHomeViewModel>()
        home.state.await { !it.loading }
        home.onIntent(TransportHomeIntent.NewRoute)
        home.onIntent(TransportHomeIntent.NewRouteName("Route 1 — Model Town"))
        home.onIntent(TransportHomeIntent.NewRouteVehicle(bus.id))
        home.onIntent(TransportHomeIntent.CreateRoute)
        // The cast fails the test if the effect is of another kind.
        val open = home.effects.await() as TransportHomeEffect.OpenRoute
        assertEquals(true, open.editStops)

        // The route id and the edit flag from the effect are passed as the view model's
        // parameters.
        val route = app.get<RouteViewModel> { parametersOf(open.routeId, open.editStops) }
        val editing = route.state.await { it.editing && it.bands.isNotEmpty() }
        // A route opened for editing starts with one draft stop.
        val first = editing.drafts.single().key
        route.onIntent(RouteIntent.AddStop)
        val second = route.currentState.drafts.last().key
        route.onIntent(RouteIntent.SetName(first, "Jamalpur Chowk"))
        route.onIntent(RouteIntent.SetPickup(first, "07:05"))
        route.onIntent(RouteIntent.Save)
        // Only the unnamed second stop is flagged; the first, given no band, saves with the first
        // band, as the stops check shows.
        assertEquals(mapOf(second to "Name the stop"), route.state.await { it.rowErrors.isNotEmpty() }.rowErrors)
        route.onIntent(RouteIntent.SetName(second, "Krishna Mandir"))
        route.onIntent(RouteIntent.SetBand(second, bands[1].id))
        route.onIntent(RouteIntent.Save)
        assertEquals(RouteEffect.Message("Route saved"), route.effects.await())
        val stops = route.state.await { !it.editing && it.route?.stops?.size == 2 }.route!!.stops
        assertEquals(listOf("Jamalpur Chowk" to "Up to 3 km", "Krishna Mandir" to "Over 3 km"), stops.map { it.name to it.band.label })

        // Both children on the first stop from the route, then Kabir moved to the second from his record.
        route.onIntent(RouteIntent.OpenAdd(stops[0].id))
        // Both Class 4 students are offered for the first stop.
        route.state.await { it.adding?.students?.size == 2 }
        route.onIntent(RouteIntent.AddToggleAll)
        route.onIntent(RouteIntent.AddConfirm)
        assertEquals(RouteEffect.Message("2 students added"), route.effects.await())
        // Opened for Kabir on this route with his current stop.
        val picker = app.get<StopPickerViewModel> { parametersOf(kabir, open.routeId, stops[0].id) }
        picker.state.await { !it.loading && it.stops.isNotEmpty() }
        // Kabir moves to Krishna Mandir, the second stop.
        picker.onIntent(StopPickerIntent.PickStop(stops[1].id))
        picker.onIntent(StopPickerIntent.Save)
        assertEquals(StopPickerEffect.Done, picker.effects.await())

        val seated = route.state.await { it.route?.stops?.last()?.students?.isNotEmpty() == true }.route!!
        // The route screen reflects the move made in the other view model.
        assertEquals(listOf(listOf(ishita), listOf(kabir)), seated.stops.map { s -> s.students.map { it.studentId } })
        val seat = (app.get<TransportRepository>().studentTransport(kabir) as AppResult.Success).data!!
        assertEquals(Triple("Route 1 — Model Town", "Krishna Mandir", "1100.00"), Triple(seat.routeName, seat.stopName, seat.band.amount))
        // The home board counts both riders on the single route.
        val board = home.state.await { it.routes.singleOrNull()?.students == 2 }
        assertEquals("2 students on 1 route", board.routesHeadline)

        // Each rider's fare goes on the month's bill, but not in May, a month transport isn't billed.
        standIn.post("fees/structures", """{"classId":$four,"academicYear":"$year","heads":[{"name":"Tuition","amount":"1000","billingFrequency":"MONTHLY"}]}""", school.accessToken)
        val publish = app.get<PublishInvoicesViewModel>()
        publish.state.await { !it.isLoading && it.plan != null }
        publish.onIntent(PublishInvoicesIntent.PeriodLabelChanged("June 2026"))
        publish.onIntent(PublishInvoicesIntent.PreviewClicked)
        val june = publish.state.await { it.preview != null }.preview!!
        // June: 2 × 1000 tuition + 800 + 1100 in fares = 3900.
        assertEquals("3900.00", june.totalAmount)
        assertEquals(listOf("Transport (Up to 3 km)" to "800.00", "Transport (Over 3 km)" to "1100.00"), june.classes.single().services.map { it.name to it.amount })
        publish.onIntent(PublishInvoicesIntent.PeriodLabelChanged("May 2026"))
        publish.onIntent(PublishInvoicesIntent.PreviewClicked)
        // May is the toggled month, so only tuition is billed: 2 × 1000 = 2000.
        assertEquals("2000.00", publish.state.await { it.preview?.periodLabel == "May 2026" }.preview!!.totalAmount)
    }
}
