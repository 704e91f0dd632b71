/*
 * On each emitted signal, reloads the student list, recounts duplicate guardians and loads today's
 * data, in that order.
 */
package online.renlenex.app.feature.students

import kotlinx.coroutines.flow.FlowCollector

internal class StudentListViewModelReloadCollector(private val viewModel: StudentListViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.reload()
        viewModel.countDuplicateGuardians()
        viewModel.loadToday()
    }
}
