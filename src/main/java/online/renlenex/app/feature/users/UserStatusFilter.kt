package online.renlenex.app.feature.users

/**
 * The status filter. [wire] is the status code on the wire, null for [ALL]; [label] is the shown text.
 */
enum class UserStatusFilter(val wire: String?, val label: String) {
    ALL(null, "All"),
    ACTIVE("ACTIVE", "Active"),
    NEVER_SIGNED_IN("NEVER_SIGNED_IN", "Never signed in"),
    TEMP_PASSWORD("TEMP_PASSWORD", "Temp password"),
    /**
     * Wire codes differ from the constant names here, so renaming a constant never changes what is
     * sent.
     */
    NOT_LINKED("UNLINKED", "Not linked"),
    TURNED_OFF("DISABLED", "Turned off"),
}
