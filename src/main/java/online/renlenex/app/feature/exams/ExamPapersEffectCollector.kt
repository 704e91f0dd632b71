package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the screen's one-shot effects; every effect is handled as a request to go back.
 */
internal class ExamPapersEffectCollector(
    private val onBack: () -> Unit,
) : FlowCollector<ExamPapersEffect> {
    /**
     * Effect contents are never read, so any new effect type also navigates back.
     */
    override suspend fun emit(effect: ExamPapersEffect) {
        onBack()
    }
}
