package online.renlenex.app.feature.homework

import io.github.vinceglb.filekit.core.PlatformFile

/** Reads the picked file and attaches it as a photo. */
internal suspend fun addPhoto(
    onIntent: (HomeworkIntent) -> Unit,
    picked: PlatformFile,
) {
    // readBytes loads the whole file into memory, and the intent carries those raw bytes.
    onIntent(HomeworkIntent.AddPhoto(picked.readBytes()))
}
