package online.renlenex.app.feature.students.detail

import io.github.vinceglb.filekit.core.PlatformFile

/** Reads the picked file and hands its bytes to [onPicked]. */
internal suspend fun deliverAvatarPick(
    onPicked: (ByteArray) -> Unit,
    picked: PlatformFile,
) {
    // Only the bytes are passed on; the picked file's name is dropped.
    onPicked(picked.readBytes())
}
