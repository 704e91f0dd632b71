package online.renlenex.app.core.platform

/**
 * Always true here, so bulk printing is offered on the desktop JVM.
 */
actual val supportsBulkPrint: Boolean = true
