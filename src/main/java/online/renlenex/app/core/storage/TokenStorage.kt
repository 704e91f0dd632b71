/*
 * Contract for holding an access and refresh token pair, saved or cleared together.
 */
package online.renlenex.app.core.storage

interface TokenStorage {
    fun accessToken(): String?
    fun refreshToken(): String?
    fun save(access: String, refresh: String)
    fun clear()
}
