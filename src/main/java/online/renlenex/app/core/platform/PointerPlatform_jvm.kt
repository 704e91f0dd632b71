package online.renlenex.app.core.platform

/** Desktop pointer behaviour -- there's a hardware/trackpad cursor here, not a finger. */
actual val usesMousePointer: Boolean = true

/** One mouse-wheel notch on the desktop JVM. */
actual val wheelDeltaPerNotch: Float = 1f
