package online.renlenex.app.core.platform

/**
 * Neither ANDROID nor IOS, so canDialPhones is false on desktop.
 */
actual val pushPlatform: String = "DESKTOP"

actual suspend fun currentPushToken(): String? = null
