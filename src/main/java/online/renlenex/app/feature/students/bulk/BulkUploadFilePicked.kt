package online.renlenex.app.feature.students.bulk

import io.github.vinceglb.filekit.core.PlatformFile

/** Reads the picked CSV and feeds it back as a standard intent. */
suspend fun readPickedFile(
    picked: PlatformFile,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // Decoded as UTF-8; invalid bytes become replacement characters, not an error.
    val text = picked.readBytes().decodeToString()
    onIntent(BulkUploadIntent.FilePicked(picked.name, text))
}
