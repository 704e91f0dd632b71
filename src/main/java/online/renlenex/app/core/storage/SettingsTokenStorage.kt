/*
 * Persists the access and refresh tokens as two Settings strings, each read back as null when
 * absent. save writes both in turn and clear removes both, so the pair is normally set or cleared
 * together.
 */
package online.renlenex.app.core.storage

import com.russhwolf.settings.Settings

class SettingsTokenStorage(private val settings: Settings) : TokenStorage {
    override fun accessToken(): String? = settings.getStringOrNull(KEY_ACCESS)
    override fun refreshToken(): String? = settings.getStringOrNull(KEY_REFRESH)

    override fun save(access: String, refresh: String) {
        settings.putString(KEY_ACCESS, access)
        settings.putString(KEY_REFRESH, refresh)
    }

    override fun clear() {
        settings.remove(KEY_ACCESS)
        settings.remove(KEY_REFRESH)
    }

    private companion object {
        const val KEY_ACCESS = "auth.accessToken"
        const val KEY_REFRESH = "auth.refreshToken"
    }
}
