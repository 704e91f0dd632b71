/*
 * Collects create-exam effects and passes the id of each Created effect to the onCreated callback.
 */
package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

internal class CreateExamEffectCollector(
    private val onCreated: (Long) -> Unit,
) : FlowCollector<CreateExamEffect> {
    override suspend fun emit(value: CreateExamEffect) {
        // Any other effect is dropped.
        if (value is CreateExamEffect.Created) {
            onCreated(value.examId)
        }
    }
}
