/*
 * Checks the update check and the network log against the server that StandIn starts for this
 * class. start() sets the version and debug system properties and calls applyStartSettings before
 * startApp builds Koin. reset() clears both properties, calls applyStartSettings again, then
 * closes and empties NetworkLog, whose calls and visibility are read statically across tests.
 */
package online.renlenex

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import online.renlenex.app.core.debug.NetworkLog
import online.renlenex.app.core.update.AppUpdateConfig
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.UpdateRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.koin.core.Koin
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.extension.RegisterExtension

/** What the start switches on: the update check of the build's version, and the network inspector. */
class StartJobsTest {
    @Test
    fun `the update banner's check offers the newer desktop version the server names`() = runBlocking<Unit> {
        // The !! fails the test if no current version is set. The server was given desktopVersion
        // 1.4.0, while start() set the version property to 1.0.0.
        val update = koin.get<UpdateRepository>().checkDesktopUpdate(AppUpdateConfig.currentVersion!!)
        // The cast throws if the result is not a Success, which fails the test.
        assertEquals("1.4.0", (update as AppResult.Success).data?.latestVersion)
    }

    @Test
    fun `with debug on, the network inspector lists the calls and opens`() {
        standIn.registerSchool("head@inspector.test")
        koin.signIn("head@inspector.test")
        // first throws if no recorded call's URL ends with /auth/login.
        val login = NetworkLog.calls.value.first { it.url.endsWith("/auth/login") }
        assertEquals(200, login.status)
        assertTrue(login.requestBody.orEmpty().contains("head@inspector.test"))
        NetworkLog.open()
        assertTrue(NetworkLog.visible.value)
    }

    companion object {
        @JvmField @RegisterExtension val standIn = StandIn(desktopVersion = "1.4.0")
        lateinit var koin: Koin

        @JvmStatic @BeforeAll
        fun start() {
            System.setProperty("renlenex.version", "1.0.0")
            System.setProperty("renlenex.debug", "true")
            applyStartSettings()
            koin = startApp()
        }

        @JvmStatic @AfterAll
        fun reset() {
            System.clearProperty("renlenex.version")
            System.clearProperty("renlenex.debug")
            applyStartSettings()
            NetworkLog.close()
            NetworkLog.clear()
        }
    }
}
