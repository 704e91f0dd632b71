package online.renlenex.app.testing

import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import java.util.Properties
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
 * Koin started as `initKoin` starts it, with in-memory settings in place of the user's
 * preferences; the client talks to the stand-in that `renlenex.api.baseUrl` names, so start it
 * after [StandIn] (e.g. in a `@BeforeAll`). Any Koin of an earlier test is stopped first.
 */
fun startApp(): Koin {
    stopKoin()
    return startKoin {
        modules(appModules() + platformModule() + module { single<Settings> { PropertiesSettings(Properties()) } })
    }.koin
}

/** Signs the client in through the program's [AuthRepository]; fails the test if it can't. */
fun Koin.signIn(email: String, password: String = StandIn.PASSWORD): AuthUser = runBlocking {
    when (val result = get<AuthRepository>().login(email, password)) {
        is AppResult.Success -> result.data
        is AppResult.Failure -> error("sign-in as $email failed: ${result.error}")
    }
}

/** The first value matching [predicate], waiting at most ten seconds. */
suspend fun <T> Flow<T>.await(predicate: (T) -> Boolean = { true }): T = withTimeout(10.seconds) { first(predicate) }
