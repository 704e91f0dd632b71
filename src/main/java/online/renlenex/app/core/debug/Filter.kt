package online.renlenex.app.core.debug

/** Which slice of the call log is shown. */
internal enum class Filter { All, Errors, Slow }
