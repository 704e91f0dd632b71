/*
 * Chooses the API base URL, the local server when USE_LOCAL_API is true and the production address
 * otherwise.
 */
@file:JvmName("ApiConfigKt")

package online.renlenex.app.core.network

import kotlin.jvm.JvmName

const val PRODUCTION_API_BASE_URL: String = "https://api-server.example/api/v1/"

const val USE_LOCAL_API: Boolean = false

fun defaultApiBaseUrl(): String = if (USE_LOCAL_API) {
    localApiBaseUrl()
} else {
    PRODUCTION_API_BASE_URL
}
