/*
 * Builds an ExamRepositoryImpl over ExamsApi and a client from HttpClientFactory.create whose
 * engine is a MockEngine, then checks how 401, 402 and error envelopes reach the caller and the
 * session state. Each test passes exams a handler that picks a response per request. Before the
 * handler runs, the engine wrapper records every request's path and Authorization header in seen,
 * so a test can assert the exact order of calls, the refresh call included. Tokens live in an
 * InMemoryTokenStorage seeded with old-access/r1, RecordingSessionStorage counts session clears,
 * and the tests wait on the SessionEvents flows.
 */
package online.renlenex.app.core.network

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.core.session.RefreshBus
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.core.storage.InMemoryTokenStorage
import online.renlenex.app.core.storage.SessionStorage
import online.renlenex.app.data.remote.api.ExamsApi
import online.renlenex.app.data.repository.ExamRepositoryImpl
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.model.DomainError

/** The client's session rules, through the real factory and a repository, against a MockEngine. */
class HttpClientFactoryTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts from this token
     * pair, zero clears and an empty seen list.
     */
    private val tokens = InMemoryTokenStorage().apply { save("old-access", "r1") }
    private val session = RecordingSessionStorage()
    private val events = SessionEvents()
    private val seen = mutableListOf<String>()

    /**
     * Every request the client makes, refresh calls too, goes through this one MockEngine. That is
     * why seen holds the full sequence the assertions compare against.
     */
    private fun exams(handler: suspend MockRequestHandleScope.(HttpRequestData) -> io.ktor.client.request.HttpResponseData) =
        ExamRepositoryImpl(
            ExamsApi(
                HttpClientFactory.create(
                    ApiConfig("http://school.test/api/v1/"), tokens, session, events, RefreshBus(),
                    engine = MockEngine { request ->
                        seen += "${request.url.encodedPath} ${request.headers[HttpHeaders.Authorization]}"
                        handler(request)
                    },
                    retryBackoff = false,
                    captureNetwork = false,
                ),
            ),
        )

    /**
     * Sets the JSON content type so the client reads the body as JSON rather than plain text.
     */
    private fun MockRequestHandleScope.json(body: String, status: HttpStatusCode = HttpStatusCode.OK) =
        respond(body, status, headersOf(HttpHeaders.ContentType, "application/json"))

    @Test
    fun `a 401 refreshes the tokens once and retries with the new access token`() = runBlocking {
        // Trace: subjects is first sent with old-access and falls to else, giving a 401. The
        // client then calls auth/refresh with "Bearer r1" and receives new-access/r2. The retry
        // carries "Bearer new-access", which the second branch answers with an empty list.
        val repo = exams { request ->
            when {
                // The refresh check must come first, because the refresh request carries "Bearer
                // r1" and would otherwise fall to the 401 branch.
                request.url.encodedPath.endsWith("auth/refresh") ->
                    json("""{"accessToken":"new-access","refreshToken":"r2"}""")
                request.headers[HttpHeaders.Authorization] == "Bearer new-access" -> json("[]")
                else -> json("""{"error":{"code":"UNAUTHORIZED","message":"expired"}}""", HttpStatusCode.Unauthorized)
            }
        }

        assertEquals(AppResult.Success(emptyList()), repo.subjects(campusId = null))
        assertEquals(
            listOf(
                "/api/v1/subjects Bearer old-access",
                "/api/v1/auth/refresh Bearer r1",
                "/api/v1/subjects Bearer new-access",
            ),
            seen,
        )
        // The refreshed pair must be stored, not only used for the one retry.
        assertEquals("new-access" to "r2", tokens.accessToken() to tokens.refreshToken())
    }

    @Test
    fun `a refused refresh clears the tokens and the session and reports the session expired`() = runBlocking {
        // UNDISPATCHED runs the block up to its first suspension, so the collector is already
        // waiting on events.expired before the request is made and cannot miss the event.
        // withTimeout fails the test after 5 s if the event never comes.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5.seconds) { events.expired.first() } }
        // The refresh call gets the same 401, so the refresh itself is refused.
        val repo = exams { json("""{"error":{"code":"UNAUTHORIZED","message":"expired"}}""", HttpStatusCode.Unauthorized) }

        val result = repo.subjects(campusId = null)

        // The expected error carries the envelope's message first and its code second.
        assertEquals(AppResult.Failure(DomainError.Unauthorized("expired", "UNAUTHORIZED")), result)
        expired.await()
        assertEquals(null to null, tokens.accessToken() to tokens.refreshToken())
        // The session must be cleared exactly once, even though two requests failed.
        assertEquals(1, session.clears)
        assertEquals(2, seen.size) // the request and one refresh, no retry
    }

    @Test
    fun `a 402 reports the subscription paused and still answers the caller`() = runBlocking {
        // The collector subscribes before the request for the same reason as in the expired test.
        val paused = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5.seconds) { events.subscriptionPaused.first() } }
        val repo = exams { json("""{"error":{"code":"SUBSCRIPTION_PAUSED","message":"paused"}}""", HttpStatusCode.PaymentRequired) }

        // A 402 still returns a Failure to the caller, as Unknown with only the message, while the
        // paused event is sent on the side.
        assertEquals(AppResult.Failure(DomainError.Unknown("paused")), repo.subjects(campusId = null))
        paused.await()
    }

    @Test
    fun `error envelopes map to their domain errors`() = runBlocking {
        // The handler lambda captures this var, so changing it later changes the status of later
        // responses while the body stays the same.
        var status = HttpStatusCode.UnprocessableEntity
        val repo = exams {
            json(
                """{"error":{"code":"VALIDATION","message":"Check the form","fieldErrors":[{"field":"name","message":"Required"}]}}""",
                status,
            )
        }

        // A VALIDATION envelope's fieldErrors list is expected to become a field-to-message map,
        // next to the top-level message.
        assertEquals(
            AppResult.Failure(DomainError.Validation(mapOf("name" to "Required"), "Check the form")),
            repo.createSubject(name = "", code = null, campusId = null),
        )
        // The same body sent under 404 is expected to map to NotFound, whatever the envelope says.
        status = HttpStatusCode.NotFound
        assertEquals(AppResult.Failure(DomainError.NotFound), repo.exam(examId = 7))
    }

    /**
     * Only clear has an effect here, and it is counted. Every read returns null and every save is
     * ignored.
     */
    private class RecordingSessionStorage : SessionStorage {
        var clears = 0
        override fun user(): AuthUser? = null
        override fun saveUser(user: AuthUser) = Unit
        override fun activeCampusId(): Long? = null
        override fun setActiveCampusId(id: Long?) = Unit
        override fun activeCampusName(): String? = null
        override fun setActiveCampusName(name: String?) = Unit
        override fun clear() { clears++ }
    }
}
