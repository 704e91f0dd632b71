package online.renlenex.app.testing

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.ExtensionContext
import stubs.server.StubServer
import stubs.server.Store
import stubs.server.startStubServer

/**
 * A fresh server stand-in per test class, on a free port, with `renlenex.api.baseUrl` pointing at it:
 * `companion object { @JvmField @RegisterExtension val standIn = StandIn() }`; it answers [desktopVersion]
 * as the latest desktop version.
 */
class StandIn(private val desktopVersion: String = "1.0.0") : BeforeAllCallback, AfterAllCallback {
    private var server: StubServer? = null

    val baseUrl: String get() = server!!.baseUrl
    /** The stand-in's data (e.g. `store.resetCodes`, `store.claimCodes`). */
    val store: Store get() = server!!.store

    override fun beforeAll(context: ExtensionContext) {
        server = startStubServer(desktopVersion = desktopVersion).also { System.setProperty(BASE_URL_PROPERTY, it.baseUrl) }
    }

    override fun afterAll(context: ExtensionContext) {
        System.clearProperty(BASE_URL_PROPERTY)
        server?.stop()
        server = null
    }

    /** A school registered straight over HTTP (named [school]); the answer of `auth/register`. */
    fun registerSchool(email: String, password: String = PASSWORD, school: String = "Test School"): School {
        val login = post("auth/register", """{"email":"$email","password":"$password"}""", null)
        val access = login.getValue("accessToken").jsonPrimitive.content
        post("setup/school-name", """{"organizationName":"$school"}""", access)
        val user = login.getValue("user").jsonObject
        return School(
            email, password, access, login.getValue("refreshToken").jsonPrimitive.content,
            user.getValue("organizationId").jsonPrimitive.long, user.getValue("campusId").jsonPrimitive.long,
        )
    }

    /** POSTs JSON to the stand-in (path relative to the base URL); the JSON answer, failing on a non-2xx. */
    fun post(path: String, json: String, accessToken: String?): JsonObject {
        val request = HttpRequest.newBuilder(URI.create(baseUrl + path))
            .header("Content-Type", "application/json")
            .apply { accessToken?.let { header("Authorization", "Bearer $it") } }
            .POST(HttpRequest.BodyPublishers.ofString(json)).build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        check(response.statusCode() in 200..299) { "POST $path: ${response.statusCode()} ${response.body()}" }
        return Json.parseToJsonElement(response.body()).jsonObject
    }

    data class School(
        val email: String,
        val password: String,
        val accessToken: String,
        val refreshToken: String,
        val organizationId: Long,
        val campusId: Long,
    )

    companion object {
        const val BASE_URL_PROPERTY = "renlenex.api.baseUrl"
        const val PASSWORD = "secret-123"
        private val http: HttpClient = HttpClient.newHttpClient()
    }
}
