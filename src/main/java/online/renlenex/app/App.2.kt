package online.renlenex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import online.renlenex.app.core.debug.NetworkInspectorHost
import online.renlenex.app.core.navigation.AppNavHost
import online.renlenex.app.core.update.AppUpdateBanner
import online.renlenex.app.core.update.MobileUpdateGate
import online.renlenex.app.theme.AppTheme

@Composable
fun App() {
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
