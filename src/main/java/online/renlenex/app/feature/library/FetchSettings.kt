package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.LibrarySettings

/** The library settings for the campus. */
internal suspend fun LibraryHomeViewModel.fetchSettings(campus: Long?): AppResult<LibrarySettings> =
    library.settings(campus)
