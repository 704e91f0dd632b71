package online.renlenex.app.feature.students.detail

import io.github.vinceglb.filekit.core.PlatformFile

/** Reads the picked file and hands its bytes and name to [onPicked]. */
internal suspend fun deliverDocumentPick(
    onPicked: (ByteArray, String) -> Unit,
    picked: PlatformFile,
) {
    // The whole file is read into memory before onPicked runs.
    onPicked(picked.readBytes(), picked.name)
}
