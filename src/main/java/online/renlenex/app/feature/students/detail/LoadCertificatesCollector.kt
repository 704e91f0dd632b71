/*
 * Flow collector that calls the view model's loadCertificates for every emitted Unit value.
 */
package online.renlenex.app.feature.students.detail

import kotlinx.coroutines.flow.FlowCollector

internal class LoadCertificatesCollector(private val viewModel: StudentDetailViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = viewModel.loadCertificates()
}
