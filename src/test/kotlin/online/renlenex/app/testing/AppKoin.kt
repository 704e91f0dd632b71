package online.renlenex.app.testing

import kotlinx.coroutines.runBlocking
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import org.junit.jupiter.api.extension.AfterAllCallback
import org.junit.jupiter.api.extension.BeforeAllCallback
import org.junit.jupiter.api.extension.ExtensionContext
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform

/**
 * [startApp] for one test class, as a JUnit extension. Register it after [StandIn]:
 * `@JvmField @RegisterExtension @Order(2) val koin = AppKoin()`.
 */
class AppKoin : BeforeAllCallback, AfterAllCallback {
    override fun beforeAll(context: ExtensionContext) {
        startApp()
    }

    override fun afterAll(context: ExtensionContext) {
        stopKoin()
    }

    /** A Koin-built instance, as the program gets it. */
    inline fun <reified T : Any> get(): T = KoinPlatform.getKoin().get()

    /** Signs out, then in through the program's AuthRepository, failing the test if the server refuses. */
    fun signIn(email: String, password: String = StandIn.PASSWORD) = runBlocking {
        get<AuthRepository>().logout()
        check(get<AuthRepository>().login(email, password) is AppResult.Success) { "sign-in of $email failed" }
    }
}
