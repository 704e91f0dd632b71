/*
 * On each emitted signal, refreshes only today's data through loadToday on the view model.
 */
package online.renlenex.app.feature.students

import kotlinx.coroutines.flow.FlowCollector

internal class StudentListViewModelTodayCollector(private val viewModel: StudentListViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.loadToday()
    }
}
