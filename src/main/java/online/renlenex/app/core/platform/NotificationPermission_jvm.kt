package online.renlenex.app.core.platform

/**
 * Left empty so common code can call it on every platform.
 */
fun requestNotificationPermission() {
    // Desktop shows notifications without a runtime permission.
}
