package online.renlenex.app.testing

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.UUID
import java.util.prefs.Preferences
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import online.renlenex.app.di.appModules
import online.renlenex.app.di.platformModule
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform

/**
 * Koin started with the program's own modules (as `initKoin` starts them) for one test class, with
 * its Settings on a fresh preferences node that is removed afterwards. Register it after [StandIn]:
 * `@JvmField @RegisterExtension @Order(2) val koin = AppKoin()`.
 */
class AppKoin : BeforeAllCallback, AfterAllCallback {
    private val prefs: Preferences = Preferences.userRoot().node("online/renlenex-test/${UUID.randomUUID()}")

    override fun beforeAll(context: ExtensionContext) {
        // A test class started with startApp() leaves its Koin running.
        stopKoin()
        startKoin { modules(appModules() + platformModule() + module { single<Settings> { PreferencesSettings(prefs) } }) }
    }

    override fun afterAll(context: ExtensionContext) {
        stopKoin()
        prefs.removeNode()
    }

    /** A Koin-built instance, as the program gets it. */
    inline fun <reified T : Any> get(): T = KoinPlatform.getKoin().get()

    /** Signs out, then in through the program's AuthRepository, failing the test if the server refuses. */
    fun signIn(email: String, password: String = StandIn.PASSWORD) = runBlocking {
        get<AuthRepository>().logout()
        check(get<AuthRepository>().login(email, password) is AppResult.Success) { "sign-in of $email failed" }
    }
}

/** The first value matching [predicate], waiting at most ten seconds. */
suspend fun <T> Flow<T>.await(predicate: (T) -> Boolean = { true }): T = withTimeout(10.seconds) { first(predicate) }
