package online.renlenex.app.feature.fees.plan

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanSaveResult

/**
 * Immutable state for the Fee Plan grid.
 *
 * Four concepts:
 *  - **Columns** are implicit — derived from the union of fee heads the plan already has
 *    (dedup, server order kept), plus any the admin started adding this session.
 *  - **Rows** are the plan's classes, in server order.
 *  - **Cells** are sparse: [originalAmount] gives what the server said, [edits] holds what
 *    the admin has typed this session. A cell is `dirty` only when the two differ — and an
 *    EMPTY edit differs from an untouched cell that has an amount.
 *  - **Pending structure** — [addedColumns] / [removedColumns] — is not live data; it's a
 *    brand-new column, or a column staged for removal, kept locally for this session.
 */
data class FeePlanState(
    val isLoading: Boolean = true,
    val loadError: String? = null,

    /** The plan grid exactly as the server returned it. */
    val plan: FeePlan? = null,
    val availableYears: List<String> = emptyList(),
    val academicYear: String = "",

    /** Brand-new columns this session, not yet on the server. Session-local until saved. */
    val addedColumns: List<PlanColumn> = emptyList(),

    /** Lowercase names of the columns this session marked for removal. */
    val removedColumns: Set<String> = emptySet(),

    /** Unsaved cell edits, keyed by (classId, columnName). */
    val edits: Map<CellKey, String> = emptyMap(),

    val isSaving: Boolean = false,
    val saveError: String? = null,
    /** Result of the last save. */
    val lastSave: FeePlanSaveResult? = null,

    /** Whether a column is being added right now. */
    val isAddingColumn: Boolean = false,

    /** Column staged for removal, pending confirmation. */
    val pendingRemoval: String? = null,
) : UiState {

    /** Every column in the grid: existing heads plus those newly added this session. */
    val allColumns: List<PlanColumn>
        get() {
            // Insertion order keeps the first-seen server order. Lowercase keys merge "Tuition"
            // and "tuition" into one column.
            val derived = LinkedHashMap<String, PlanColumn>()  // key = lowercase name
            plan?.classes?.forEach { c ->
                c.heads.forEach { h ->
                    derived.getOrPut(h.name.lowercase()) {
                        // The first class carrying a head fixes the column's spelling, frequency
                        // and rule.
                        PlanColumn(h.name, h.billingFrequency, h.billingRule)
                    }
                }
            }
            // An added column whose name matches an existing head, ignoring case, is dropped, so
            // the server's head wins.
            val extra = addedColumns.filter { derived.keys.none { k -> k == it.name.lowercase() } }
            // Existing columns come first, and columns added this session are appended after them.
            return derived.values.toList() + extra
        }

    /** Columns left after dropping those staged for removal. */
    val columns: List<PlanColumn>
        get() = allColumns.filterNot { it.name.lowercase() in removedColumns }

    /** How many plan classes carry this column. */
    fun classesCharging(columnName: String): Int =
        plan?.classes?.count { originalAmount(it.classId, columnName) != null } ?: 0

    /** Original value for a cell, or null (never charged — distinct from charged-0). */
    fun originalAmount(classId: Long, columnName: String): String? =
        plan?.classes?.firstOrNull { it.classId == classId }
            ?.heads?.firstOrNull { it.name.equals(columnName, ignoreCase = true) }
            ?.amount

    /**
     * An edit wins even when it is empty, so a cleared cell shows "" rather than the original.
     */
    fun cellText(classId: Long, columnName: String): String =
        edits[CellKey(classId, columnName)] ?: originalAmount(classId, columnName).orEmpty()

    fun cellIsDirty(classId: Long, columnName: String): Boolean {
        // A cell with no edit is never dirty.
        val edited = edits[CellKey(classId, columnName)] ?: return false
        // Both sides are trimmed and a never-charged cell counts as "", so typing " 500 " over
        // "500", or clearing a cell that had no amount, is not a change.
        return edited.trim() != originalAmount(classId, columnName).orEmpty().trim()
    }

    /**
     * An edit typed back to its original value stays in the map but is not counted.
     */
    val changeCount: Int get() = edits.count { cellIsDirty(it.key.classId, it.key.columnName) }

    /** Whether any edited cell differs from its original value. */
    val hasChanges: Boolean get() = changeCount > 0
}
