package online.renlenex.app.core.network

/** Configuration for [IdempotentWrites]: [onUnconfirmed] fires when a write's fate is unknown. */
class IdempotentWritesConfig {
    /**
     * Defaults to a no-op, so unknown outcomes go unreported unless set.
     */
    var onUnconfirmed: () -> Unit = {}
}
