package online.renlenex.app.ui.component

/** A URL on the API's origin, loaded through the app's HTTP client. */
data class ProtectedMedia(val url: String)
