package online.renlenex.app.core.debug

/** Which slice of the call log is shown. */
private enum class Filter { All, Errors, Slow }
