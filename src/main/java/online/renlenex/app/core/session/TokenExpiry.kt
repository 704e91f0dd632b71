/*
 * Reads the exp claim from the Base64url JSON payload (the second dot-separated part) of a token
 * and checks it against the current time plus a fixed clock-skew margin.
 */
package online.renlenex.app.core.session

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

@OptIn(ExperimentalEncodingApi::class)
object TokenExpiry {

    /**
     * Every failure, from a missing segment to bad Base64 or JSON, becomes null.
     */
    fun expiresAt(token: String): Long? = runCatching {
        val payload = token.split('.').getOrNull(1) ?: return@runCatching null
        val json = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)
            .decode(payload)
            .decodeToString()
        Json.parseToJsonElement(json).jsonObject["exp"]?.jsonPrimitive?.longOrNull
    }.getOrNull()

    fun isExpired(token: String, nowSeconds: Long): Boolean {
        val exp = expiresAt(token) ?: return false
        // With exp 1000 and the 300 s skew, 1300 is not expired but 1301 is; a token with no
        // readable exp is never expired.
        return nowSeconds > exp + CLOCK_SKEW_SECONDS
    }

    const val CLOCK_SKEW_SECONDS = 300L
}
