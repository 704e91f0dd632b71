package online.renlenex.app.domain.model

/**
 * Each key equals its constant name; label is the text shown.
 */
enum class AnnouncementAudience(val key: String, val label: String) {
    ALL("ALL", "All parents"),
    CLASSES("CLASSES", "Classes"),
    DEFAULTERS("DEFAULTERS", "Fee defaulters"),
    STUDENT("STUDENT", "One student");

    companion object {
        /** The audiences offered on the compose screen; [STUDENT] is not among them. */
        val composerOptions = listOf(ALL, CLASSES, DEFAULTERS)
    }
}
