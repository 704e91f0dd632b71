@file:JvmName("ProtectedMediaKt")

package online.renlenex.app.ui.component

/**
 * The API's origin: the base URL up to its `/api/` path, without trailing slashes.
 */
fun apiOrigin(apiBaseUrl: String): String =
    apiBaseUrl.substringBefore("/api/").trimEnd('/')
