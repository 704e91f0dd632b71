/*
 * Calls the given callback each time a collected Welcome effect is Done.
 */
package online.renlenex.app.feature.onboarding

import kotlinx.coroutines.flow.FlowCollector

private class WelcomeDoneCollector(private val onDone: () -> Unit) : FlowCollector<WelcomeEffect> {
    override suspend fun emit(value: WelcomeEffect) {
        when (value) {
            WelcomeEffect.Done -> onDone()
        }
    }
}
