package online.renlenex.app.core.update

/**
 * Result of a mobile update check: how urgent the update is, the latest and current versions,
 * where to get the update and its release notes.
 */
data class MobileUpdate(
    val urgency: UpdateUrgency,
    val latestVersion: String,
    val currentVersion: String,
    val updateUrl: String,
    val notes: String,
)
