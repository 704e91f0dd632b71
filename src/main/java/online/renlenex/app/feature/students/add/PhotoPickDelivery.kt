package online.renlenex.app.feature.students.add

import io.github.vinceglb.filekit.core.PlatformFile

// Reads the picked photo and hands its bytes to [onPick].
internal class PhotoPickDelivery(
  private val onPick: (ByteArray) -> Unit,
  private val picked: PlatformFile,
) {
  suspend fun deliver() {
    // Unlike documents, only the bytes are passed on; the file name is dropped.
    val bytes = picked.readBytes()
    onPick(bytes)
  }
}
