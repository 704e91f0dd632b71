package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [ExamReviewEffect]s on the exam-review screen, going back once the exam is deleted.
 */
class ExamReviewEffectCollector(private val onBack: () -> Unit) : FlowCollector<ExamReviewEffect> {
    override suspend fun emit(value: ExamReviewEffect) {
        // Every other effect is ignored here, and onBack runs once for each Deleted received.
        if (value == ExamReviewEffect.Deleted) {
            onBack()
        }
    }
}
