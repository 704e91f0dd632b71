package online.renlenex.app.feature.subjects

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class SubjectsScreenEffectCollector(
    private val wideNow: Ref.BooleanRef,
    private val onOpenSubject: (Long) -> Unit,
) : FlowCollector<SubjectsEffect> {
    /**
     * wideNow is read at each emit, so the layout current when Created arrives decides, not the
     * one at construction.
     */
    override suspend fun emit(effect: SubjectsEffect) {
        when (effect) {
            // On the narrow layout a new subject opens right away; on the wide
            // layout nothing is opened.
            is SubjectsEffect.Created -> if (!wideNow.element) onOpenSubject(effect.id)
        }
    }
}
