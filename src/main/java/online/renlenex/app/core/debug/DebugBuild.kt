package online.renlenex.app.core.debug

/**
 * Whether debug-only tooling such as the network inspector is enabled. Defaults to `false`
 * and can be switched at runtime.
 */
object DebugBuild {
  /**
   * Shared by every caller, so one assignment changes behavior everywhere it is read.
   */
  var isDebug: Boolean = false
}
