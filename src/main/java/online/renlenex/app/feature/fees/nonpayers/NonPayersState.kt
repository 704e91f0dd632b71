package online.renlenex.app.feature.fees.nonpayers

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.NonPayer
import online.renlenex.app.domain.model.NonPayerClass
import online.renlenex.app.domain.model.NonPayerList
import online.renlenex.app.domain.model.NonPayerSort

/**
 * State for the fee non-payers screen — the due list, its sort, the class scope, the multi-select and the blast confirm.
 */
data class NonPayersState(
    val loading: Boolean = true,
    val list: NonPayerList? = null,
    val sort: NonPayerSort = NonPayerSort.HIGHEST_DUE,
    val classId: Long? = null,
    /** The class chip options; empty when not known. */
    val classOptions: List<NonPayerClass> = emptyList(),
    val selected: Set<Long> = emptySet(),
    val canSend: Boolean = false,
    val confirming: Boolean = false,
    val sending: Boolean = false,
    /** Message for a blast/load failure. */
    val errorMessage: String? = null,
) : UiState {
    /**
     * Null list gives no students, so the counts below are zero; selected ids missing from the
     * list count as unreachable, e.g. selected {1,2,3} with only 1 listed and phoned gives 1
     * reachable, 2 unreachable.
     */
    val students: List<NonPayer> get() = list?.students.orEmpty()

    /**
     * Only true once loading has finished without an error, so the empty state never shows over a
     * spinner or a failure message.
     */
    val isEmpty: Boolean get() = !loading && errorMessage == null && students.isEmpty()

    /** Ids of every student on the current list. */
    val selectableIds: Set<Long> get() = students.map { it.studentId }.toSet()

    /** Every student on the list is checked. */
    val allSelected: Boolean get() = students.isNotEmpty() && selected.containsAll(selectableIds)

    /** Checked students on the list that have a phone on file. */
    val selectedReachable: Int get() = students.count { it.studentId in selected && it.hasPhone }
    /** Checked students not counted as reachable. */
    val selectedUnreachable: Int get() = selected.size - selectedReachable
}
