/*
 * Forwards organization profile effects to a callback, calling onSaved each time a Saved effect is
 * collected.
 */
package online.renlenex.app.feature.organization

import kotlinx.coroutines.flow.FlowCollector

private class OrgProfileSavedCollector(private val onSaved: () -> Unit) : FlowCollector<OrgProfileEffect> {
    override suspend fun emit(value: OrgProfileEffect) { when (value) { OrgProfileEffect.Saved -> onSaved() } }
}
