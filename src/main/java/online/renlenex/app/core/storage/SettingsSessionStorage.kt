/*
 * Persists the signed-in user as a JSON string, plus the active campus id and name, as separate
 * Settings entries. Each getter maps an absent entry to null, and each setter removes its entry
 * when given null. clear removes only these three keys.
 */
package online.renlenex.app.core.storage

import com.russhwolf.settings.Settings
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import online.renlenex.app.domain.model.AuthUser

class SettingsSessionStorage(
    private val settings: Settings,
    private val json: Json = Json { ignoreUnknownKeys = true },
) : SessionStorage {

    // A stored string that fails to decode yields null rather than throwing; the default Json
    // ignores unknown keys.
    override fun user(): AuthUser? =
        settings.getStringOrNull(KEY_USER)?.let { runCatching { json.decodeFromString<AuthUser>(it) }.getOrNull() }

    override fun saveUser(user: AuthUser) {
        settings.putString(KEY_USER, json.encodeToString(user))
    }

    // hasKey is checked first so that a missing entry reads as null; the 0L default is only a
    // placeholder and is not returned for an absent key.
    override fun activeCampusId(): Long? =
        if (settings.hasKey(KEY_ACTIVE_CAMPUS)) settings.getLong(KEY_ACTIVE_CAMPUS, 0L) else null

    override fun setActiveCampusId(id: Long?) {
        // Null removes the entry so that activeCampusId reads null again, rather than storing a
        // sentinel value.
        if (id == null) settings.remove(KEY_ACTIVE_CAMPUS) else settings.putLong(KEY_ACTIVE_CAMPUS, id)
    }

    override fun activeCampusName(): String? = settings.getStringOrNull(KEY_ACTIVE_CAMPUS_NAME)

    override fun setActiveCampusName(name: String?) {
        if (name == null) settings.remove(KEY_ACTIVE_CAMPUS_NAME) else settings.putString(KEY_ACTIVE_CAMPUS_NAME, name)
    }

    override fun clear() {
        settings.remove(KEY_USER)
        settings.remove(KEY_ACTIVE_CAMPUS)
        settings.remove(KEY_ACTIVE_CAMPUS_NAME)
    }

    private companion object {
        const val KEY_USER = "session.user"
        const val KEY_ACTIVE_CAMPUS = "session.activeCampusId"
        const val KEY_ACTIVE_CAMPUS_NAME = "session.activeCampusName"
    }
}
