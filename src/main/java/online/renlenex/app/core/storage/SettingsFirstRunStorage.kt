/*
 * Stores a first-run flag as a boolean in Settings under a key built from organization and campus;
 * an unset key reads as not finished.
 */
package online.renlenex.app.core.storage

import com.russhwolf.settings.Settings

class SettingsFirstRunStorage(private val settings: Settings) : FirstRunStorage {
    override fun isFinished(organizationId: Long, campusId: Long?): Boolean =
        settings.getBoolean(key(organizationId, campusId), false)

    override fun markFinished(organizationId: Long, campusId: Long?) {
        // For example, organization 7 with campus 3 uses first_run_done_7_3, and with no campus it
        // uses first_run_done_7_own.
        settings.putBoolean(key(organizationId, campusId), true)
    }

    // Keyed per campus; without a campus the "own" key is used.
    private fun key(organizationId: Long, campusId: Long?): String =
        "first_run_done_${organizationId}_${campusId ?: "own"}"
}
