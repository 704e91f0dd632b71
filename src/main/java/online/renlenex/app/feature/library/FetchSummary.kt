package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LibrarySummary

/** The library summary for the campus. */
internal suspend fun LibraryHomeViewModel.fetchSummary(campus: Long?): AppResult<LibrarySummary> =
    library.summary(campus)
