package online.renlenex.app.core.platform

/**
 * A tiny breadcrumb trail for crash reports. Each platform installs a `sink` at startup, which receives
 * every breadcrumb recorded here.
 */
object CrashLog {
    /** Platform sink that receives each breadcrumb; null until a platform installs one. */
    var sink: ((String) -> Unit)? = null

    /** Record a breadcrumb. Cheap no-op until a platform sink is installed. */
    fun breadcrumb(message: String) {
        // With no sink installed the message is dropped, not buffered for a later sink.
        sink?.invoke(message)
    }
}
