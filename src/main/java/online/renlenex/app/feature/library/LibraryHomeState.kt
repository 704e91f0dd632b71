package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.LibraryLoan
import online.renlenex.app.domain.model.LibrarySettings
import online.renlenex.app.domain.model.LibrarySummary

/**
 * Immutable UI state for the Library home surface.
 */
data class LibraryHomeState(
    /** True during the initial load. */
    val loading: Boolean = true,

    /** The desk summary, or null until loaded. */
    val summary: LibrarySummary? = null,

    /** The persisted library settings, or null until loaded. */
    val settings: LibrarySettings? = null,

    /** Loans past their due date. */
    val overdue: List<LibraryLoan> = emptyList(),

    /** A library-load error, or null. */
    val error: String? = null,

    /** Accession typed into the issue field. */
    val accession: String = "",

    /** True while a copy lookup is in flight. */
    val lookingUp: Boolean = false,

    /** Desk error banner, or null. */
    val message: String? = null,

    /** The open issue sheet, or null when closed. */
    val issue: IssueDraft? = null,

    /** The open return sheet, or null when closed. */
    val closing: CloseDraft? = null,

    /** The open settings sheet, or null when closed. */
    val settingsDraft: SettingsDraft? = null,
) : UiState
