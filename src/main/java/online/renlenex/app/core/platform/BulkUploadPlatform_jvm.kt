package online.renlenex.app.core.platform

import java.awt.Desktop
import java.io.File

val supportsBulkUpload: Boolean = true

/** Write the file to the user's Downloads folder (or home, if there is none), then open it in the default app. */
fun saveTextFile(fileName: String, content: String, mimeType: String = "text/csv") {
    // Any failure to write, such as an unwritable folder, is rethrown to the caller.
    runCatching {
        val home = File(System.getProperty("user.home"))
        val downloads = File(home, "Downloads").takeIf { it.isDirectory } ?: home
        val file = File(downloads, fileName)
        // A file with the same name in that folder is overwritten.
        file.writeText(content)
        // Opening is best effort; if it fails, the file is still saved.
        if (Desktop.isDesktopSupported()) runCatching { Desktop.getDesktop().open(file) }
    }.getOrThrow()
}
