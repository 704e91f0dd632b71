package online.renlenex.app.core.platform

import java.awt.Desktop
import java.io.File

/** Writes the HTML to a temp file and opens it in the default browser (which can print it). */
fun openHtmlDocument(fileName: String, html: String) {
    // Any failure, including an unsupported Desktop, is swallowed and nothing opens.
    runCatching {
        val f = File.createTempFile(fileName, ".html")
        f.writeText(html)
        Desktop.getDesktop().browse(f.toURI())
    }
}
