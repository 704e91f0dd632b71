package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.Page

/** Up to eight overdue loans; reload sorts them by days late. */
internal suspend fun LibraryHomeViewModel.fetchOverdue(campus: Long?): AppResult<Page<LibraryLoan>> =
    library.loans(status = "overdue", campusId = campus, size = 8)
