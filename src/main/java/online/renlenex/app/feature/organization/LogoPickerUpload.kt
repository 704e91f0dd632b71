package online.renlenex.app.feature.organization

import io.github.vinceglb.filekit.core.PlatformFile

/** Reads the picked logo's bytes and passes them to [onPick]. */
internal suspend fun pickLogoBytes(onPick: (ByteArray) -> Unit, picked: PlatformFile) {
    // The whole file is read into memory first; a failed read never reaches onPick.
    onPick(picked.readBytes())
}
