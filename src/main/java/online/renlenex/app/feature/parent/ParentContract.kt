/*
 * Declares a string constant visible only within this file.
 */
package online.renlenex.app.feature.parent

private const val DIRECT_MESSAGE = "DIRECT_MESSAGE"
