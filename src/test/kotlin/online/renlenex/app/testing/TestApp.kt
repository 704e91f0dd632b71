package online.renlenex.app.testing

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.UUID
import java.util.prefs.Preferences
import kotlinx.coroutines.runBlocking
import online.renlenex.app.di.appModules
import online.renlenex.app.di.platformModule
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.repository.AuthRepository
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The program's Koin graph as `initKoin` builds it (call after [StandIn] has started, so the client
 * points at it), with its settings in a throw-away preferences node instead of the user's own.
 */
class TestApp {
    private val node = Preferences.userRoot().node("renlenex-test/" + UUID.randomUUID())
    val koin: Koin = run {
        stopKoin()
        startKoin { modules(appModules() + platformModule() + module { single<Settings> { PreferencesSettings(node) } }) }.koin
    }

    inline fun <reified T : Any> get(): T = koin.get()

    /** Signs in through the client's AuthRepository; the signed-in user. */
    fun signIn(email: String, password: String = StandIn.PASSWORD): AuthUser = runBlocking {
        when (val r = koin.get<AuthRepository>().login(email, password)) {
            is AppResult.Success -> r.data
            is AppResult.Failure -> error("sign-in of $email failed: ${r.error}")
        }
    }

    fun stop() {
        stopKoin()
        node.removeNode()
    }
}
