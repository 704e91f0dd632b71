package online.renlenex.app.core.update

/** Describes an available update. */
data class AppUpdateInfo(
    /** Version tag as shown to the user, e.g. "2.1.0". */
    val latestVersion: String,
    /** Where to fetch the update. */
    val downloadUrl: String,
    /** Release notes; may be blank. */
    val notes: String,
)
