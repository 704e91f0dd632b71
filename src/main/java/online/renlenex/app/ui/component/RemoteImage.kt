package online.renlenex.app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import online.renlenex.app.core.network.ApiConfig
import org.koin.compose.koinInject

/**
 * Relative asset paths are prefixed with the API origin so Coil can load them.
 * Absolute `http(s)` URLs are returned unchanged; blank input yields null.
 */
fun resolveMediaUrl(raw: String?, apiBaseUrl: String): String? {
    if (raw.isNullOrBlank()) return null
    if (raw.startsWith("http", ignoreCase = true)) return raw
    val origin = apiBaseUrl.substringBefore("/api/").trimEnd('/')
    val path = if (raw.startsWith("/")) raw else "/$raw"
    return "$origin$path"
}

/**
 * Displays an image that may be served by the app API.
 * When [authenticated] is set, the resolved URL is wrapped in [ProtectedMedia].
 * If loading fails and a [fallback] is given, the fallback is shown instead.
 */
@Composable
fun RemoteImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    fallback: (@Composable () -> Unit)? = null,
    authenticated: Boolean = false,
    onLoaded: ((Size) -> Unit)? = null,
) {
    val apiConfig: ApiConfig = koinInject()
    // Keyed on the base URL as well as the input, so a changed API origin re-resolves relative
    // paths.
    val resolved = remember(url, apiConfig.baseUrl) {
        resolveMediaUrl(url, apiConfig.baseUrl)
    }
    // Keyed on the resolved URL so a new image gets a fresh attempt instead of staying on the
    // fallback.
    var failed by remember(resolved) { mutableStateOf(false) }
    if (failed && fallback != null) {
        fallback()
        return
    }
    // An Error state sets the failure flag, which recomposes into the fallback on the next pass.
    AsyncImage(
        model = if (authenticated && resolved != null) ProtectedMedia(resolved) else resolved,
        contentDescription = contentDescription,
        modifier = modifier,
        onState = { state ->
            when (state) {
                is AsyncImagePainter.State.Error -> failed = true
                is AsyncImagePainter.State.Success -> onLoaded?.invoke(state.painter.intrinsicSize)
                else -> Unit
            }
        },
        contentScale = contentScale,
    )
}
