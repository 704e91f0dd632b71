/*
 * Drives a class's fee structure screen. It loads the class's existing structures and runs a form
 * for creating a new one. Intents either edit the draft in state or start load and submit, which
 * call the fee repository in viewModelScope and write results back through setState. After a
 * successful create, the form resets, dataChanges is notified and a Created effect is sent;
 * failures are mapped to field or form errors.
 */
package online.renlenex.app.feature.fees.structure

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.NewFeeHead
import online.renlenex.app.domain.model.NewFeeStructure
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FeeRepository

// Up to 10 integer digits and 2 decimals, with at least one non-zero digit so zero amounts are rejected.
private fun String.isPositiveAmount(): Boolean =
    matches(Regex("""\d{1,10}(\.\d{1,2})?""")) &&
            any { it in '1'..'9' }

class FeeStructureViewModel(
    private val classId: Long,
    private val feeRepository: FeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<FeeStructureState, FeeStructureIntent, FeeStructureEffect>(
    FeeStructureState(classId = classId, academicYear = currentAcademicYear())
) {

    /**
     * Init blocks run in order: the first fetch starts at construction, then the second block
     * subscribes to change signals.
     */
    init { load() }

    init {
        viewModelScope.launch {
            // Each emission reloads the whole list, and collection lasts as long as
            // viewModelScope.
            dataChanges.feeStructuresChanged.collect { load() }
        }
    }

    override fun onIntent(intent: FeeStructureIntent) {
        when (intent) {
            FeeStructureIntent.Load -> load()
            is FeeStructureIntent.AcademicYearChanged -> setState { it.copy(academicYear = intent.value, academicYearError = null) }
            // Appends the empty row at the end, so existing row indexes stay valid.
            FeeStructureIntent.AddHead -> setState { it.copy(heads = it.heads + HeadDraft()) }
            is FeeStructureIntent.RemoveHead -> setState {
                // The last remaining row is never removed, and an index outside the list removes
                // nothing.
                if (it.heads.size <= 1) it else it.copy(heads = it.heads.filterIndexed { i, _ -> i != intent.index })
            }
            is FeeStructureIntent.HeadNameChanged -> updateHead(intent.index) { h -> h.copy(name = intent.value, nameError = null) }
            is FeeStructureIntent.HeadAmountChanged -> updateHead(intent.index) { h -> h.copy(amount = intent.value, amountError = null) }
            is FeeStructureIntent.HeadFrequencyChanged -> updateHead(intent.index) { h -> h.copy(billingFrequency = intent.value) }
            FeeStructureIntent.Submit -> submit()
        }
    }

    /**
     * Rewrites only the row at index; an out-of-range index leaves every row as it was.
     */
    private fun updateHead(index: Int, transform: (HeadDraft) -> HeadDraft) =
        setState { s -> s.copy(heads = s.heads.mapIndexed { i, h -> if (i == index) transform(h) else h }) }

    /** A super admin acts on the active campus; other users pass no campus id. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    fun load() {
        // Clears the old error up front; both result branches set isLoading back to false.
        setState { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = feeRepository.structures(classId, null, campusId())) {
                is AppResult.Success -> setState { it.copy(isLoading = false, structures = result.data) }
                is AppResult.Failure -> setState { it.copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun submit() {
        // The payload is built from this snapshot, so edits made after Submit are not sent, and
        // repeat submits are ignored while one is in flight.
        val s = currentState
        if (s.isSubmitting) return
        val year = s.academicYear.trim()
        val yearError = if (year.isBlank()) "Academic year is required" else null
        val checked = s.heads.map { h ->
            val nameError = if (h.name.isBlank()) "Required" else null
            // Amounts are trimmed, then checked: " 2500.5 " passes, "0.00" fails for having no
            // non-zero digit, and "2500.123" fails for having three decimals.
            val amountError = h.amount.trim().let {
                when { it.isBlank() -> "Required"; !it.isPositiveAmount() -> "e.g. 2500 or 2500.00"; else -> null }
            }
            h.copy(nameError = nameError, amountError = amountError)
        }
        // On any error the checked rows are stored, marking every failing field, and submit stops
        // before the network call.
        if (yearError != null || checked.any { it.nameError != null || it.amountError != null }) {
            setState { it.copy(academicYearError = yearError, heads = checked) }
            return
        }

        setState { it.copy(isSubmitting = true, formError = null, successMessage = null) }
        viewModelScope.launch {
            // Names and amounts are sent trimmed, and the amount stays a string as typed.
            val payload = NewFeeStructure(
                classId = classId,
                academicYear = year,
                heads = s.heads.map {
                    NewFeeHead(
                        name = it.name.trim(),
                        amount = it.amount.trim(),
                        billingFrequency = it.billingFrequency,
                    )
                },
            )
            when (val result = feeRepository.createStructure(payload, campusId())) {
                is AppResult.Success -> {
                    val created = result.data
                    // The created structure goes first, replacing any loaded entry with the same
                    // id, and the form returns to one empty row while the year is kept.
                    setState {
                        it.copy(
                            structures = listOf(created) + it.structures.filterNot { e -> e.id == created.id },
                            heads = listOf(HeadDraft()),
                            isSubmitting = false,
                            successMessage = "Fee structure saved for ${created.academicYear}",
                        )
                    }
                    // Signals feeStructuresChanged, the same flow this class collects to trigger a
                    // reload.
                    dataChanges.notifyFeeStructuresChanged()
                    sendEffect(FeeStructureEffect.Created)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    /**
     * For validation errors, the "academicYear" key fills the year field, keeping the old year
     * error if that key is absent. The first other key shows as "field: message", and the plain
     * message shows only when there are no field errors. For example, {academicYear: taken, heads:
     * bad} gives "taken" and "heads: bad".
     */
    private fun handleError(error: DomainError) {
        if (error is DomainError.Validation) {
            setState {
                val yearErr = error.fieldErrors["academicYear"] ?: it.academicYearError
                val other = error.fieldErrors.entries.firstOrNull { (f, _) -> f != "academicYear" }
                it.copy(
                    academicYearError = yearErr,
                    isSubmitting = false,
                    formError = other?.let { (f, m) -> "$f: $m" } ?: error.message.takeIf { error.fieldErrors.isEmpty() },
                )
            }
        } else setState { it.copy(isSubmitting = false, formError = error.message) }
    }
}
