package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.Paged

/** Searches active employees as borrowers. */
internal suspend fun LibraryHomeViewModel.searchEmployees(
    query: String,
    campus: Long?,
): AppResult<Paged<EmployeeSummary>> =
    employees.list(query, null, "ACTIVE", 1, 5, campus)
