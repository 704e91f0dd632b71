// Stand-in for the school's REST server (not part of the product): a Ktor CIO server holding its
// data in memory, serving the client's calls under /api/v1/ and uploaded files on its origin.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking

/** A running stand-in: [baseUrl] ends in `/api/v1/`. */
class StubServer(val baseUrl: String, val store: Store, private val onStop: () -> Unit) {
    fun stop() = onStop()
}

fun startStubServer(port: Int = 0, desktopVersion: String = "1.0.0"): StubServer {
    val store = Store(desktopVersion)
    val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { module(store) }
    server.start(wait = false)
    val actual = runBlocking { server.engine.resolvedConnectors().first().port }
    return StubServer("http://localhost:$actual/api/v1/", store) { server.stop(100, 1_000) }
}

fun Application.module(store: Store) {
    install(ContentNegotiation) { json(StubJson) }
    install(StatusPages) {
        exception<ApiError> { call, e ->
            call.respond(e.status, ErrorEnvelope(ErrorBody(e.code, e.message ?: "", e.fieldErrors.ifEmpty { null })))
        }
        exception<BadRequestException> { call, e ->
            call.respond(HttpStatusCode.UnprocessableEntity, ErrorEnvelope(ErrorBody("VALIDATION", e.message ?: "Bad request")))
        }
        exception<Throwable> { call, e ->
            call.application.environment.log.error("stand-in failure", e)
            call.respond(HttpStatusCode.InternalServerError, ErrorEnvelope(ErrorBody("SERVER", e.toString())))
        }
    }
    routing {
        // Uploaded files, on the API origin outside /api/v1 (see uploadRoutes).
        get("uploads/{name}") {
            val file = store.uploads[call.parameters["name"]] ?: notFound()
            call.respondBytes(file.bytes, ContentType.parse(file.contentType))
        }
        route("api/v1") {
            publicAuthRoutes(store)
            withSession(store) {
                authRoutes(store)
                organizationRoutes(store)
                classesRoutes(store)
                studentsRoutes(store)
                employeesRoutes(store)
                usersRoutes(store)
                studentToolsRoutes(store)
                timetableRoutes(store)
                homeworkRoutes(store)
                dashboardRoutes(store)
                subscriptionRoutes(store)
                examsRoutes(store)
                feesRoutes(store)
                staffRoutes(store)
                payrollRoutes(store)
                libraryRoutes(store)
                storeRoutes(store)
                transportRoutes(store)
                messagingRoutes(store)
                parentRoutes(store)
                certificatesRoutes(store)
            }
        }
    }
}

/** `-Dstub.port` (default 8080, the client's local API port), `-Dstub.desktopVersion` (default 1.0.0). */
fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: 8080
    val server = startStubServer(port, System.getProperty("stub.desktopVersion") ?: "1.0.0")
    println("Server stand-in listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
