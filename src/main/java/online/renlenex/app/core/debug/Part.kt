/*
 * Defines three internal constants naming parts of a call: Response, Request, Headers.
 */
package online.renlenex.app.core.debug

internal enum class Part { Response, Request, Headers }
