package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.feature.store.StorePick

@OptIn(ExperimentalUuidApi::class)
class StudentDetailViewModel(
    studentId: Long,
    private val feeRepository: FeeRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {

    private companion object

    private val studentId: Long = studentId

    private fun postCharge(form: ChargeForm, line: NewChargeLine) {
        setState { copy(chargeForm = form.copy(isSubmitting = true, error = null)) }

        viewModelScope.launch {
            val posted = feeRepository.addCharge(studentId, listOf(line))
            when (posted) {
                is AppResult.Success -> {
                    // Posted — close the sheet, refresh the statement, and tell the rest of the
                    // app that this student's balance moved.
                    setState { copy(chargeForm = null) }
                    reloadFees()
                    dataChanges.notifyStudentsChanged()
                }
                is AppResult.Failure -> {
                    // Keep the sheet open with what they entered and show the error.
                    setState {
                        // Uses the form captured at submit time, so the sheet shows exactly what
                        // was sent.
                        copy(chargeForm = form.copy(isSubmitting = false, error = posted.error.message))
                    }
                }
            }
        }
    }

    /**
     * With no payment sheet open, a store pick is posted straight to the student's statement.
     * When a payment sheet is open, it is added to that sheet as a draft charge instead.
     */
    private fun addStorePick(pick: StorePick) {
        // An open payment sheet decides the path: without one the pick is billed now, with one it
        // only becomes a draft on that sheet.
        if (currentState.paymentForm == null) {
            // No sheet open → post right away and notify.
            viewModelScope.launch {
                val added = feeRepository.addCharge(
                    studentId,
                    listOf(
                        NewChargeLine(
                            itemId = null,
                            description = pick.name,
                            amount = pick.amount,
                            category = null,
                            fromStore = pick.sale,
                        ),
                    ),
                )
                when (added) {
                    is AppResult.Success -> {
                        reloadFees()
                        dataChanges.notifyStudentsChanged()
                        // A store pick also records a sale, so store listings are told to refresh
                        // as well as student balances.
                        dataChanges.notifyStoreChanged()
                        sendEffect(StudentDetailEffect.Message("${pick.name} added to the bill"))
                    }
                    is AppResult.Failure -> {
                        // Falls back to a generic message when the error carries none.
                        sendEffect(StudentDetailEffect.Message(added.error.message ?: "Couldn't add ${pick.name}"))
                    }
                }
            }
            return
        }
        // The random localId is the only handle undoCharge has, so picking the same item twice
        // still gives two separately removable drafts.
        val draft = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = studentId,
            itemId = null,
            description = pick.name,
            amount = pick.amount,
            category = null,
            fromStore = pick.sale,
        )
        setState {
            // If the sheet is already gone, paymentForm stays null and the draft is dropped.
            copy(paymentForm = paymentForm?.let { it.copy(addedCharges = it.addedCharges + draft) })
        }
    }

    /** Undo a charge added this session, before it has been saved. */
    private fun undoCharge(localId: String) {
        val form = currentState.paymentForm ?: return
        // An unknown id is a no-op, so a repeated undo does nothing.
        val undone = form.addedCharges.firstOrNull { it.localId == localId } ?: return
        setState {
            copy(
                paymentForm = paymentForm?.let {
                    it.copy(addedCharges = it.addedCharges.filterNot { charge -> charge.localId == undone.localId })
                },
            )
        }
    }

    /** Open the service-tier sheet and load the campus's catalogue of tiers. */
    private fun openServiceForm() {
        setState { copy(serviceForm = ServiceForm(isLoading = true)) }

        viewModelScope.launch {
            val loaded = feeRepository.services(campusId())
            when (loaded) {
                is AppResult.Success -> {
                    // If the sheet was closed while loading, serviceForm is null and the result is
                    // discarded rather than reopening it.
                    setState { copy(serviceForm = serviceForm?.copy(services = loaded.data, isLoading = false)) }
                }
                is AppResult.Failure -> {
                    setState {
                        copy(serviceForm = serviceForm?.copy(isLoading = false, error = loaded.error.message))
                    }
                }
            }
        }
    }

    /** Assign the chosen tier to the student; on success add it and close the form. */
    private fun submitService() {
        val form = currentState.serviceForm ?: return
        val tierId = form.selectedTierId ?: run {
            setState { copy(serviceForm = form.copy(error = "Choose a service tier first")) }
            return
        }
        // This check comes after the tier check, so a tap with no tier chosen still shows the
        // prompt.
        if (form.isSubmitting) return  // ignore double-taps

        setState { copy(serviceForm = form.copy(isSubmitting = true, error = null)) }

        viewModelScope.launch {
            val assigned = feeRepository.assignService(studentId, tierId)
            when (assigned) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            services = services + assigned.data,
                            serviceForm = null,  // Close the form
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        // Restores the form as it was when submitted, with submitting cleared so
                        // it can be retried.
                        copy(serviceForm = form.copy(isSubmitting = false, error = assigned.error.message))
                    }
                }
            }
        }
    }

}
