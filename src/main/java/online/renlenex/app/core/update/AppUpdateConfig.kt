/*
 * Holds a process-wide, mutable current version string that stays null until some code assigns it.
 */
package online.renlenex.app.core.update

object AppUpdateConfig {
    var currentVersion: String? = null
}
