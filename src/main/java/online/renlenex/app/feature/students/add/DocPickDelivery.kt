package online.renlenex.app.feature.students.add

import io.github.vinceglb.filekit.core.PlatformFile

// Reads the picked document and hands its bytes and file name to [onPick].
internal class DocPickDelivery(
  private val onPick: (ByteArray, String) -> Unit,
  private val picked: PlatformFile,
) {
  suspend fun deliver() {
    // The whole file is read into memory first; if the read throws, onPick is never called.
    val bytes = picked.readBytes()
    onPick(bytes, picked.name)
  }
}
