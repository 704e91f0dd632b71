/*
 * Fetches the page after the current one with the same filters, appends its items and advances
 * page. A failure only clears isAppending.
 */
package online.renlenex.app.feature.students

import online.renlenex.app.domain.model.AppResult

internal suspend fun StudentListViewModel.loadMore(state: StudentListState) {
    val nextPage = state.page + 1
    when (val res = studentRepository.list(state.search, state.classId, state.status, nextPage, state.pageSize, campusId(),
        sortParam(), state.duesOnly, state.admittedFrom)) {
        is AppResult.Success -> {
            val paged = res.data
            // Appends to students from the latest state s rather than from the state argument, so
            // the new page builds on whatever list is current.
            setState { s -> s.copy(isAppending = false, students = s.students + paged.items, page = nextPage, total = paged.total) }
        }
        is AppResult.Failure -> setState { s -> s.copy(isAppending = false) }
    }
}
