package online.renlenex.app.feature.homework

/** Photo viewer payload: the photo URLs, the current index and a title. */
data class PhotoViewerState(val urls: List<String>, val index: Int, val title: String)
