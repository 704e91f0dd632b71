package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.StudentSummary

/** Searches active students as borrowers. */
internal suspend fun LibraryHomeViewModel.searchStudents(
    query: String,
    campus: Long?,
): AppResult<Paged<StudentSummary>> =
    students.list(query, null, "ACTIVE", 1, 8, campus)
