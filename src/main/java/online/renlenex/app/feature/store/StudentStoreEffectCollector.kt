/*
 * Collects student store effects and passes only the text of message effects to the callback.
 */
package online.renlenex.app.feature.store

import kotlinx.coroutines.flow.FlowCollector

/** Passes the text of each [StudentStoreEffect.Message] to [onMessage]. */
class StudentStoreEffectCollector(
    private val onMessage: (String) -> Unit,
) : FlowCollector<StudentStoreEffect> {
    override suspend fun emit(value: StudentStoreEffect) {
        // Any effect that is not a Message is dropped without calling the callback.
        if (value is StudentStoreEffect.Message) {
            onMessage(value.text)
        }
    }
}
