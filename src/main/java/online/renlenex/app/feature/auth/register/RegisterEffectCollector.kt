/*
 * Passes each collected RegisterEffect to the onRegistered callback, handing over the Registered
 * effect's schoolNamed flag.
 */
package online.renlenex.app.feature.auth.register

import kotlinx.coroutines.flow.FlowCollector

internal class RegisterEffectCollector(
    private val onRegistered: (schoolNamed: Boolean) -> Unit,
) : FlowCollector<RegisterEffect> {
    override suspend fun emit(value: RegisterEffect) = when (value) {
        is RegisterEffect.Registered -> onRegistered(value.schoolNamed)
    }
}
