/*
 * Holds the state of the screen for choosing covers for lessons on a date, including candidate
 * loading, assigning, reason entry and printing. Counts and flags are computed from day on each
 * read.
 */
package online.renlenex.app.feature.timetable

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CoverCandidates
import online.renlenex.app.domain.model.CoverDay
import online.renlenex.app.domain.model.CoverPeriod

data class CoverState(
    val loading: Boolean = true,
    val day: CoverDay? = null,
    val teacherId: Long? = null,
    val onDate: String? = null,
    /** The lesson whose cover is being chosen. */
    val pickingFor: CoverPeriod? = null,
    val candidates: CoverCandidates? = null,
    val candidatesLoading: Boolean = false,
    val assigning: Boolean = false,
    val reasonDraft: String = "",
    val reasonOpen: Boolean = false,
    val printing: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    val teacherName: String? get() = day?.teacherName
    val lessons: List<CoverPeriod> get() = day?.lessons.orEmpty()
    val arranged: Int get() = day?.arranged ?: 0
    val open: Int get() = day?.open ?: 0
    /**
     * Two arranged lessons out of five read "2 of 5 arranged"; with no day it reads "0 of 0
     * arranged".
     */
    val progress: String get() = "$arranged of ${lessons.size} arranged"
    /**
     * Stays false while day is still null, so an unloaded day is not shown as empty.
     */
    val teachesNothingToday: Boolean get() = day != null && lessons.isEmpty()
    val allArranged: Boolean get() = day?.allArranged ?: false
    /**
     * Printing needs a loaded day, at least one arranged lesson, and no print already running.
     */
    val canPrint: Boolean get() = !printing && day != null && arranged > 0
}
