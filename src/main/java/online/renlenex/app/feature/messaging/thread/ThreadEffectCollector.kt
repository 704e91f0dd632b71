package online.renlenex.app.feature.messaging.thread

import androidx.compose.ui.platform.UriHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Central [ThreadEffect] dispatcher; opens the dialler through the platform
 * [UriHandler].
 */
internal class ThreadEffectCollector(
    private val scope: CoroutineScope,
    private val uriHandler: UriHandler,
) : FlowCollector<ThreadEffect> {
    override suspend fun emit(effect: ThreadEffect) {
        when (effect) {
            is ThreadEffect.Call -> {
                // Any failure to open the dialler is swallowed here, so it never escapes emit or
                // ends collection of later effects.
                scope.runCatching {
                    // tel: takes a plain number; strip anything formatting-only.
                    val number = effect.phone.filter { it.isDigit() || it == '+' }
                    uriHandler.openUri("tel:$number")
                }
                // Discards the Result so this branch yields Unit.
                Unit
            }

            ThreadEffect.Sent -> Unit
        }
    }
}
