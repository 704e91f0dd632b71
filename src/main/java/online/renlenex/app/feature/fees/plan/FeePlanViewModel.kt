/*
 * Drives a fee-plan grid: it loads a per-class fee plan for an academic year, holds unsaved column
 * additions, removals and cell edits as drafts in state, and saves only the cells that changed. UI
 * intents arrive through onIntent, which either updates state directly or calls load, reloadPlan,
 * addColumn, removeColumn or save. load and reloadPlan share the planRequest counter, so a slower,
 * older fetch cannot overwrite a newer one. After a successful save the plan is fetched again, and
 * the change is announced through dataChanges and a Saved effect.
 */
package online.renlenex.app.feature.fees.plan

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.FeePlanCell
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository

class FeePlanViewModel(
    private val feeRepository: FeeRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<FeePlanState, FeePlanIntent, FeePlanEffect>(FeePlanState()) {

    // Only the newest plan request may write its result to state.
    private var planRequest = 0

    init {
        // The first load starts from the current academic year, but load may switch to a year that
        // actually has classes.
        load(currentAcademicYear())
    }

    override fun onIntent(intent: FeePlanIntent) {
        when (intent) {
            is FeePlanIntent.AcademicYearChanged -> {
                // Drafts are cleared before the reload so that columns and edits made against one
                // year's plan are never saved into another year.
                setState {
                    copy(
                        academicYear = intent.value,
                        addedColumns = emptyList(), removedColumns = emptySet(), edits = emptyMap(),
                        saveError = null, lastSave = null,
                    )
                }
                reloadPlan(intent.value)
            }

            is FeePlanIntent.CellChanged -> setState {
                // Edits are keyed by class and column name, so a later value for the same cell
                // replaces the earlier one; clearing saveError and lastSave hides save feedback
                // that no longer applies.
                copy(
                    edits = edits + (CellKey(intent.classId, intent.columnName) to intent.value),
                    saveError = null, lastSave = null,
                )
            }

            FeePlanIntent.AddColumnClicked -> setState { copy(isAddingColumn = true) }
            FeePlanIntent.AddColumnDismissed -> setState { copy(isAddingColumn = false) }

            is FeePlanIntent.ColumnAdded -> addColumn(intent)

            is FeePlanIntent.RemoveColumnClicked -> setState { copy(pendingRemoval = intent.name) }
            FeePlanIntent.RemoveColumnDismissed -> setState { copy(pendingRemoval = null) }
            // Removal takes two steps: RemoveColumnClicked parks the name in pendingRemoval, and
            // only this confirmation acts on it.
            FeePlanIntent.RemoveColumnConfirmed -> removeColumn()

            FeePlanIntent.SaveClicked -> save()

            // Unlike a year change, this keeps lastSave and does not refetch, because drafts never
            // modify the loaded plan.
            FeePlanIntent.DiscardChanges -> setState {
                copy(addedColumns = emptyList(), removedColumns = emptySet(), edits = emptyMap(), saveError = null)
            }
        }
    }

    /**
     * Users who are not super admins always get null here; for super admins the value is whatever
     * campus is active, which may also be null.
     */
    private fun campusId(): Long? = authRepository.currentUser()
        ?.takeIf { it.isSuperAdmin }
        ?.let { campusRepository.activeCampusId() }

    private fun load(year: String) {
        setState { copy(isLoading = true, loadError = null) }
        // Bumping the counter before launching makes any earlier in-flight request fail its check
        // below and drop its result.
        val request = ++planRequest
        viewModelScope.launch {
            val classes = classRepository.list(search = null, campusId = campusId())
            val classYears =
                if (classes is AppResult.Success) classes.data.items.map { it.academicYear }.distinct()
                    .sortedDescending() else emptyList()
            // If the class listing fails or returns no classes, the requested year is kept.
            // Otherwise an unknown year falls back to the highest: asking for Y4 when classes
            // carry only Y2 and Y3 sorts them to [Y3, Y2] and loads Y3.
            val effectiveYear =
                if (year in classYears || classYears.isEmpty()) year else classYears.first()

            val result = feeRepository.plan(effectiveYear, campusId())
            if (request != planRequest) return@launch
            when (result) {
                is AppResult.Success -> setState {
                    copy(
                        isLoading = false,
                        academicYear = effectiveYear,
                        plan = result.data,
                        // Don't leave the year chip empty on a school with no classes yet.
                        availableYears = classYears.ifEmpty { listOf(effectiveYear) },
                    )
                }
                is AppResult.Failure -> setState {
                    // On failure the previous plan, year and availableYears stay as they were.
                    copy(isLoading = false, loadError = result.error.message)
                }
            }
        }
    }

    /** (Re)loads the plan for [year] while keeping the year tabs and any draft columns/edits. */
    private fun reloadPlan(year: String) {
        // A blank year returns before the loading flag is set or the counter is bumped.
        if (year.isBlank()) return
        setState { copy(isLoading = true, loadError = null) }
        val request = ++planRequest
        viewModelScope.launch {
            val result = feeRepository.plan(year, campusId())
            if (request != planRequest) return@launch
            when (result) {
                is AppResult.Success -> setState { copy(isLoading = false, plan = result.data) }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun addColumn(intent: FeePlanIntent.ColumnAdded) {
        val name = intent.name.trim()
        if (name.isBlank()) return
        setState {
            // Names are compared case-insensitively, so "Tuition" and "tuition" are the same
            // column. For a duplicate, no column is added, but the prefill below still applies to
            // that name.
            val duplicate = columns.any { it.name.equals(name, ignoreCase = true) }
            val newColumns = if (duplicate) addedColumns else
                addedColumns + PlanColumn(name, intent.frequency, intent.rule)

            // Prefill the new column's cell for every class that doesn't already have a saved
            // amount for it.
            val prefill = intent.prefillAmount?.trim()?.takeIf { it.isNotBlank() }
            // Only cells without an original amount are prefilled, and they override any edit
            // already typed there. Example: with classes 1 and 2, where class 2 has a saved
            // amount, only (1, name) receives the prefill.
            val newEdits = if (prefill == null) edits else {
                val classIds = plan?.classes.orEmpty()
                val prefilled = classIds
                    .filter { originalAmount(it.classId, name) == null }
                    .associate { CellKey(it.classId, name) to prefill }
                edits + prefilled
            }
            copy(addedColumns = newColumns, edits = newEdits, isAddingColumn = false)
        }
    }

    private fun removeColumn() {
        setState {
            // Confirming without a pending name simply clears the dialog state.
            val name = pendingRemoval ?: return@setState copy(pendingRemoval = null)
            val affectedClasses = plan?.classes.orEmpty()
            // Drop typed values for this column and send an explicit "" for every class that
            // already had a stored amount.
            val clearedEdits = affectedClasses
                .filter { originalAmount(it.classId, name) != null }
                .associate { CellKey(it.classId, name) to "" }
            // Edits for the column are filtered out first and the "" entries are added afterwards,
            // so classes with stored amounts end up with a blank that save turns into a null
            // amount. removedColumns holds lowercase names.
            copy(
                pendingRemoval = null,
                addedColumns = addedColumns.filterNot { it.name.equals(name, ignoreCase = true) },
                removedColumns = removedColumns + name.lowercase(),
                edits = edits.filterKeys { !it.columnName.equals(name, ignoreCase = true) } + clearedEdits,
                saveError = null,
                lastSave = null,
            )
        }
    }

    private fun save() {
        val current = currentState
        // This guards against a second save while one is running and against saving with nothing
        // changed.
        if (current.isSaving || !current.hasChanges) return

        // Only changed cells are sent.
        val columnByName = current.allColumns.associateBy { it.name.lowercase() }
        // Only dirty cells are kept. Columns are looked up by lowercase name, and an edit whose
        // column is not in allColumns is skipped.
        val cells = buildList {
            current.edits.forEach { (key, raw) ->
                if (!current.cellIsDirty(key.classId, key.columnName)) return@forEach
                val column = columnByName[key.columnName.lowercase()] ?: return@forEach
                // A blank or whitespace value becomes a null amount; this is how cleared cells and
                // removed columns are sent.
                add(
                    FeePlanCell(
                        classId = key.classId,
                        name = column.name,
                        billingFrequency = column.frequency,
                        amount = raw.trim().ifBlank { null },
                        billingRule = column.rule,
                    ),
                )
            }
        }
        // If every edit was clean or had no matching column, nothing is sent and isSaving is never
        // set.
        if (cells.isEmpty()) return

        setState { copy(isSaving = true, saveError = null) }
        viewModelScope.launch {
            // The year and cells come from the snapshot taken before launching, not from state at
            // the time the call returns.
            when (val result = feeRepository.savePlan(current.academicYear, cells, campusId())) {
                is AppResult.Success -> {
                    // Reload so the grid reflects the newly-saved values and a fresh baseline is
                    // captured; drafts are cleared because they're now persisted.
                    when (val reloaded = feeRepository.plan(current.academicYear, campusId())) {
                        is AppResult.Success -> setState {
                            copy(
                                isSaving = false, plan = reloaded.data, lastSave = result.data,
                                addedColumns = emptyList(), removedColumns = emptySet(),
                                edits = emptyMap(),
                            )
                        }
                        is AppResult.Failure -> setState {
                            // If the refetch fails, the old plan stays but drafts are still
                            // cleared, because the save itself succeeded.
                            copy(
                                isSaving = false, lastSave = result.data,
                                addedColumns = emptyList(), removedColumns = emptySet(),
                                edits = emptyMap(),
                            )
                        }
                    }
                    // The notification and the Saved effect follow any successful save, whether or
                    // not the refetch succeeded.
                    dataChanges.notifyFeeStructuresChanged()
                    sendEffect(FeePlanEffect.Saved)
                }
                is AppResult.Failure -> setState {
                    copy(isSaving = false, saveError = result.error.toSaveMessage())
                }
            }
        }
    }

    /**
     * For validation errors, only the first field error is shown, as "field: message" (for example
     * "amount: must be positive"). With no field errors, the error's own message is used.
     */
    private fun DomainError.toSaveMessage(): String? = when (this) {
        is DomainError.Validation -> fieldErrors.entries.firstOrNull()
            ?.let { (field, message) -> "$field: $message" }
            ?: this.message

        else -> message
    }
}
