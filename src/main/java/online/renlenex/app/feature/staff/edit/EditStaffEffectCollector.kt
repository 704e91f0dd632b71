/*
 * Bridges the edit screen's effect flow to a plain save callback.
 */
package online.renlenex.app.feature.staff.edit

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [EditStaffEffect]s and calls [onSaved] on [EditStaffEffect.Saved].
 */
internal class EditStaffEffectCollector(
    private val onSaved: () -> Unit,
) : FlowCollector<EditStaffEffect> {
    override suspend fun emit(effect: EditStaffEffect) {
        // Each new EditStaffEffect subtype needs its own branch here to be handled.
        when (effect) {
            EditStaffEffect.Saved -> onSaved()
        }
    }
}
