package online.renlenex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.ktor3.KtorNetworkFetcherFactory
import io.ktor.client.HttpClient
import online.renlenex.app.core.debug.NetworkInspectorHost
import online.renlenex.app.core.navigation.AppNavHost
import online.renlenex.app.core.network.ApiConfig
import online.renlenex.app.core.update.AppUpdateBanner
import online.renlenex.app.core.update.MobileUpdateGate
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.ProtectedMedia
import online.renlenex.app.ui.component.ProtectedMediaFetcher
import online.renlenex.app.ui.component.ProtectedMediaKeyer
import online.renlenex.app.ui.component.apiOrigin
import org.koin.compose.KoinContext
import org.koin.mp.KoinPlatform

@Composable
fun App() {
    // Coil engine: plain image URLs go straight to the network via the
    // ktor-3 fetcher. Protected images are wrapped in ProtectedMedia and
    // loaded by a dedicated fetcher that uses the app's HttpClient from Koin.
    val factory = remember {
        // Coil invokes this once, when the singleton loader is first requested.
        SingletonImageLoader.Factory { context: PlatformContext ->
            ImageLoader.Builder(context)
                .components {
                    add(KtorNetworkFetcherFactory(), Uri::class)
                    // The lambdas defer the Koin lookups of HttpClient and ApiConfig until the
                    // fetcher calls them, not when the loader is built.
                    add(
                        ProtectedMediaFetcher.Factory(
                            client = { KoinPlatform.getKoin().get<HttpClient>() },
                            apiOrigin = { apiOrigin(KoinPlatform.getKoin().get<ApiConfig>().baseUrl) },
                        ),
                        ProtectedMedia::class,
                    )
                    // The cache key is computed from the ProtectedMedia wrapper
                    // itself, so different protected items don't share the same
                    // memory/disk key.
                    add(ProtectedMediaKeyer(), ProtectedMedia::class)
                }
                .build()
        }
    }
    // Installs the factory only if no singleton loader exists yet; remember keeps one factory
    // instance across recompositions.
    SingletonImageLoader.setSafe(factory)

    KoinContext {
        AppTheme {
            NetworkInspectorHost {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The update banner sits outside the gate, so it stays visible whatever the gate shows.
                    Column(Modifier.fillMaxSize()) {
                        AppUpdateBanner()
                        // The weight gives the gated content only the height left after the banner, so
                        // a tall gate or screen never pushes the banner off.
                        Column(Modifier.weight(1f)) {
                            MobileUpdateGate { AppNavHost() }
                        }
                    }
                }
            }
        }
    }
}
