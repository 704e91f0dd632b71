/*
 * Screen state for choosing and printing ID cards; every derived property below is recomputed from
 * the stored fields on each read.
 */
package online.renlenex.app.feature.idcards

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.repository.IdCardSides

data class IdCardsState(
    val subject: IdCardSubject = IdCardSubject.STUDENTS,
    val canPrintStaff: Boolean = false,
    val loading: Boolean = true,
    val loadError: String? = null,
    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    val search: String = "",
    val rows: List<IdCardRow> = emptyList(),
    val sides: IdCardSides = IdCardSides.FRONT,
    val cutGuides: Boolean = true,
    val printing: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /** Rows after the in-memory name / number filter. */
    val visibleRows: List<IdCardRow>
        get() {
            if (search.isBlank()) return rows
            // The query is trimmed and lowercased, so " 12 " matches a row numbered "A12" as well
            // as any name containing "12".
            val q = search.trim().lowercase()
            return rows.filter { it.name.lowercase().contains(q) || it.number.lowercase().contains(q) }
        }

    /**
     * Built from all rows, not visibleRows, so ticked cards hidden by the search still count and
     * print.
     */
    val selectedIds: List<Long>
        get() = rows.filter { it.selected }.map { it.id }

    val selectedCount: Int get() = selectedIds.size

    /** Whether every *visible* row is ticked. */
    val allVisibleSelected: Boolean
        get() = visibleRows.isNotEmpty() && visibleRows.all { it.selected }

    /**
     * Counts across all rows, including ticked ones that the search currently hides.
     */
    val selectedWithoutPhoto: Int get() = rows.count { it.selected && !it.hasPhoto }

    /** Needs at least one ticked card and no print in progress. */
    val canPrint: Boolean get() = selectedCount > 0 && !printing

    /** Students need a class chosen first. */
    val needsClass: Boolean
        get() = subject == IdCardSubject.STUDENTS && classId == null

    /**
     * Stays false while a student class is still unchosen or an error message is set, so those
     * states are shown instead of an empty list.
     */
    val isEmpty: Boolean
        get() = !loading && rows.isEmpty() && !needsClass && errorMessage == null
}
