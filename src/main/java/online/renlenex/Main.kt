package online.renlenex

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import online.renlenex.app.core.debug.DebugBuild
import online.renlenex.app.core.debug.NetworkLog
import online.renlenex.app.core.update.AppUpdateConfig
import online.renlenex.app.di.initKoin

/** Desktop start: the start's settings, Koin, then the window. */
fun main() {
    applyStartSettings()
    initKoin()
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Renlenex",
            // F12 opens the network inspector, as a shake does on a phone (NetworkLog.open ignores it unless debug).
            onPreviewKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.F12 && run { NetworkLog.open(); true } },
        ) { App() }
    }
}

/** The build's version (`renlenex.version`, set by the pom) for the update check; `-Drenlenex.debug=true` turns on the network inspector. */
internal fun applyStartSettings() {
    AppUpdateConfig.currentVersion = System.getProperty("renlenex.version")
    DebugBuild.isDebug = System.getProperty("renlenex.debug").toBoolean()
}
