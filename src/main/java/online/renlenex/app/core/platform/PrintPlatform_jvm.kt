/*
 * Tells the desktop JVM build that bulk printing is available.
 */
package online.renlenex.app.core.platform

val supportsBulkPrint: Boolean = true
