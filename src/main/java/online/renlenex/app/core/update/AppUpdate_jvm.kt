/*
 * Links open in the system browser through AWT, and this platform never reports a mobile build.
 */
package online.renlenex.app.core.update

import java.awt.Desktop
import java.net.URI

fun openExternalUrl(url: String) {
    // runCatching drops any exception, such as one from a malformed URI.
    runCatching { Desktop.getDesktop().browse(URI(url)) }
}

fun openUpdateUrl(url: String) = openExternalUrl(url)

fun currentMobileBuild(): MobileBuild? = null
