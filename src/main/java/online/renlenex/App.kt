/*
 * Exposes a composable entry point that hands rendering to the app package's App.
 */
package online.renlenex

import androidx.compose.runtime.Composable

@Composable
fun App() {
    // Fully qualified, because a bare App() here would call this function itself.
    online.renlenex.app.App()
}
