package online.renlenex.app.testing

import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import java.util.Properties
import kotlinx.coroutines.runBlocking
import online.renlenex.app.di.appModules
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Koin started as the program starts it ([appModules]), with in-memory settings in place of the
 * user's preferences; the client talks to the stand-in that `renlenex.api.baseUrl` names, so start
 * it after [StandIn] (e.g. in a `@BeforeAll`). Any Koin of an earlier test class is stopped first.
 */
fun startApp(): Koin {
    stopKoin()
    return startKoin { modules(appModules() + module { single<Settings> { PropertiesSettings(Properties()) } }) }.koin
}

/** Signs the client in through the program's [AuthRepository]; fails the test if it can't. */
fun Koin.signIn(email: String, password: String = StandIn.PASSWORD) = runBlocking {
    val result = get<AuthRepository>().login(email, password)
    check(result is AppResult.Success) { "sign-in as $email failed: $result" }
}
