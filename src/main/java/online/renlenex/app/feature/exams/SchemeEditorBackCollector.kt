package online.renlenex.app.feature.exams

import kotlinx.coroutines.flow.FlowCollector

/** Collects scheme-editor effects and calls [onBack] on [SchemeEditorEffect.Saved] and [SchemeEditorEffect.Deleted]. */
internal class SchemeEditorBackCollector(private val onBack: () -> Unit) : FlowCollector<SchemeEditorEffect> {
    override suspend fun emit(value: SchemeEditorEffect) {
        // Both effects close the editor; a new effect type must get its own branch here, since
        // this when covers them all.
        when (value) {
            is SchemeEditorEffect.Saved, is SchemeEditorEffect.Deleted -> onBack()
        }
    }
}
