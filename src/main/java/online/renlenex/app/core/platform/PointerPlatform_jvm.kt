package online.renlenex.app.core.platform

/** Desktop pointer behaviour -- there's a hardware/trackpad cursor here, not a finger. */
val usesMousePointer: Boolean = true

/** One mouse-wheel notch on the desktop JVM. */
val wheelDeltaPerNotch: Float = 1f
