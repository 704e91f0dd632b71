/*
 * Flow collector that sends the Load intent to the view model's onIntent on each emission.
 */
package online.renlenex.app.feature.students.detail

import kotlinx.coroutines.flow.FlowCollector

internal class LoadIntentCollector(private val viewModel: StudentDetailViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = viewModel.onIntent(StudentDetailIntent.Load)
}
