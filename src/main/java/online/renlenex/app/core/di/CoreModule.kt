/*
 * Registers the app's core singletons with Koin: the API base URL, three storage wrappers over a
 * shared Settings instance, three session and refresh event holders, and one HttpClient assembled
 * from other registered bindings. Each binding is built lazily on first lookup and then reused.
 */
package online.renlenex.app.core.di

import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import online.renlenex.app.core.network.ApiConfig
import online.renlenex.app.core.network.HttpClientFactory
import online.renlenex.app.core.network.defaultApiBaseUrl
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.RefreshBus
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.core.storage.FirstRunStorage
import online.renlenex.app.core.storage.SessionStorage
import online.renlenex.app.core.storage.SettingsFirstRunStorage
import online.renlenex.app.core.storage.SettingsSessionStorage
import online.renlenex.app.core.storage.SettingsTokenStorage
import online.renlenex.app.core.storage.TokenStorage
import org.koin.core.module.Module
import org.koin.dsl.module

val coreModule: Module = module {
    // renlenex.api.baseUrl (or RENLENEX_API_BASE_URL) points the client at another server, such as
    // the stand-in under stubs/server.
    single {
        // Only null falls through the elvis chain, so an empty system property still wins over the
        // environment variable and the default.
        ApiConfig(
            System.getProperty("renlenex.api.baseUrl") ?: System.getenv("RENLENEX_API_BASE_URL")
                ?: defaultApiBaseUrl()
        )
    }
    single<TokenStorage> { SettingsTokenStorage(get<Settings>()) }
    single<SessionStorage> { SettingsSessionStorage(get<Settings>()) }
    single<FirstRunStorage> { SettingsFirstRunStorage(get<Settings>()) }
    single { SessionEvents() }
    single { DataChanges() }
    single { RefreshBus() }
    single<HttpClient> {
        // Each get() is resolved by the matching parameter type of create.
        HttpClientFactory.create(get(), get(), get(), get(), get())
    }
}
