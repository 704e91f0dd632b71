/*
 * Desktop reports no push token, and its platform tag makes canDialPhones false.
 */
package online.renlenex.app.core.platform

val pushPlatform: String = "DESKTOP"

suspend fun currentPushToken(): String? = null
