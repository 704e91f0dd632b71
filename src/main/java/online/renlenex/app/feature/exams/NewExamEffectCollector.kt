/*
 * Collects new-exam effects and passes the examId of each Created effect to onCreated; Created is
 * the only case handled.
 */
package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

private class NewExamEffectCollector(
    private val onCreated: (Long) -> Unit,
) : FlowCollector<NewExamEffect> {

    override suspend fun emit(value: NewExamEffect) {
        when (value) {
            is NewExamEffect.Created -> onCreated(value.examId)
        }
    }
}
