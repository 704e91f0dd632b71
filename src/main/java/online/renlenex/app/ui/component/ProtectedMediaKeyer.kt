package online.renlenex.app.ui.component

import coil3.key.Keyer
import coil3.request.Options

// Cache keys are the bare URL.
class ProtectedMediaKeyer : Keyer<ProtectedMedia> {
    /**
     * Options are ignored, so every request for one URL shares a cache entry.
     */
    override fun key(data: ProtectedMedia, options: Options): String = data.url
}
