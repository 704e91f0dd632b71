/*
 * Turns screen effects into navigation: a Saved effect calls onBack, and every other effect is
 * ignored.
 */
package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

internal class GradeScaleScreenCollector(
    private val onBack: () -> Unit,
) : FlowCollector<GradeScaleEffect> {
    override suspend fun emit(value: GradeScaleEffect) {
        if (value is GradeScaleEffect.Saved) onBack()
    }
}
