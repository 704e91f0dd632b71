/*
 * Calls onRefresh on each RefreshBus request while composed, restarting collection only if the
 * injected bus changes.
 */
@file:JvmName("RefreshBusKt")

package online.renlenex.app.core.session

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import org.koin.compose.koinInject

@Composable
fun RefreshOnRequest(onRefresh: () -> Unit) {
    val bus = koinInject<RefreshBus>()
    LaunchedEffect(bus) { bus.events.collect { onRefresh() } }
}
