/*
 * Holds the state of one student's store view, including two optional drafts: a return and a size
 * swap. Intents open these drafts, edit them and commit them. reload fetches the purchase lines
 * and the manage permission. It runs at construction and again whenever either change stream
 * emits. Each confirm step sets a saving flag before calling the repository, which blocks repeat
 * submits. On success it replaces the lines with the repository's result and notifies other
 * listeners. On failure it clears saving and puts the error message on the draft.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Drives the store view for ONE student. Reloads the student's purchases when
 * the store or the students data changes; after swap/return the repository
 * hands back fresh lines we simply show, and signals the change to others.
 */
class StudentStoreViewModel(
    private val studentId: Long,
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<StudentStoreState, StudentStoreIntent, StudentStoreEffect>(StudentStoreState()) {

    init {
        reload()
        // Each collector runs for the life of viewModelScope, so every emission triggers a full
        // reload.
        viewModelScope.launch { dataChanges.storeChanged.collect { reload() } }
        // Changes to the students data can move this student's purchases too.
        viewModelScope.launch { dataChanges.studentsChanged.collect { reload() } }
    }

    override fun onIntent(intent: StudentStoreIntent) {
        // Draft edits on a null draft are dropped. ReturnQty adds a pair to the map, which
        // overwrites any earlier quantity for that variant rather than summing.
        when (intent) {
            is StudentStoreIntent.OpenReturn -> setState { st ->
                val line = st.lines.firstOrNull { it.invoiceItemId == intent.invoiceItemId }
                // An unknown invoiceItemId leaves returning null, so no draft opens. The
                // quantities start empty.
                st.copy(returning = line?.let { ReturnDraft(it, emptyMap()) })
            }
            is StudentStoreIntent.ReturnQty -> setState { st ->
                st.copy(returning = st.returning?.let { d ->
                    d.copy(qty = d.qty + (intent.variantId to intent.qty), error = null)
                })
            }
            is StudentStoreIntent.ReturnReason ->
                setState { st -> st.copy(returning = st.returning?.copy(reason = intent.v.take(150))) }
            StudentStoreIntent.ConfirmReturn -> confirmReturn()
            is StudentStoreIntent.OpenSwap -> setState { st ->
                val line = st.lines.firstOrNull { it.invoiceItemId == intent.invoiceItemId }
                val holding = line?.holdings?.firstOrNull { it.variantId == intent.variantId }
                // The swap draft opens only when both the line and the chosen holding exist.
                // Otherwise any open swap draft is cleared.
                st.copy(swapping = if (line != null && holding != null) SwapDraft(line, holding) else null)
            }
            is StudentStoreIntent.SwapTo ->
                setState { st -> st.copy(swapping = st.swapping?.copy(toVariantId = intent.variantId, error = null)) }
            is StudentStoreIntent.SwapQty ->
                setState { st -> st.copy(swapping = st.swapping?.copy(qty = intent.qty)) }
            StudentStoreIntent.ConfirmSwap -> confirmSwap()
            // A saving draft is kept open, so Close is ignored until the request finishes.
            StudentStoreIntent.Close -> setState { st ->
                if (st.returning?.saving == true || st.swapping?.saving == true) st
                else st.copy(returning = null, swapping = null)
            }
        }
    }

    fun reload() {
        // The permission is refreshed synchronously on every reload, before the purchases fetch
        // starts.
        setState { it.copy(canManage = auth.currentUser()?.can("MANAGE_STORE") == true) }
        viewModelScope.launch {
            // A failure empties the list instead of keeping stale lines, and no error is surfaced.
            when (val res = store.studentPurchases(studentId)) {
                is AppResult.Success -> setState { it.copy(loading = false, lines = res.data) }
                is AppResult.Failure -> setState { it.copy(loading = false, lines = emptyList()) }
            }
        }
    }

    private fun confirmReturn() {
        val d = currentState.returning ?: return
        if (d.saving) return
        // Zero quantities are dropped. For example, {A=2, B=0} becomes [(A, 2)].
        val picks = d.qty.filterValues { it > 0 }.toList()
        if (picks.isEmpty()) {
            setState { it.copy(returning = d.copy(error = "Pick what's coming back")) }
            return
        }
        // Setting saving before launching makes a second ConfirmReturn hit the guard above.
        setState { it.copy(returning = d.copy(saving = true, error = null)) }
        viewModelScope.launch {
            // A blank or whitespace-only reason is sent as null.
            val reason = d.reason.trim().ifEmpty { null }
            when (val res = store.returnGoods(studentId, d.line.invoiceItemId, picks, reason)) {
                is AppResult.Success -> {
                    // The response already carries the updated purchases, so no separate reload is
                    // needed here.
                    setState { it.copy(returning = null, lines = res.data.purchases) }
                    dataChanges.notifyStoreChanged()
                    // This view model also collects both streams, so these notifications make it
                    // reload itself once more.
                    dataChanges.notifyStudentsChanged()
                    sendEffect(StudentStoreEffect.Message("${formatInrFull(res.data.credited)} credited to the account"))
                }
                is AppResult.Failure ->
                    setState { it.copy(returning = it.returning?.copy(saving = false, error = res.error.message)) }
            }
        }
    }

    private fun confirmSwap() {
        val d = currentState.swapping ?: return
        val to = d.toVariantId
        if (d.saving) return
        // Without a target variant no request is sent, and the draft shows an error instead.
        if (to == null) {
            setState { it.copy(swapping = d.copy(error = "Pick the size to swap to")) }
            return
        }
        setState { it.copy(swapping = d.copy(saving = true, error = null)) }
        viewModelScope.launch {
            when (val res = store.exchange(studentId, d.line.invoiceItemId, d.holding.variantId, to, d.qty)) {
                is AppResult.Success -> {
                    // exchange returns the lines directly, unlike returnGoods.
                    setState { it.copy(swapping = null, lines = res.data) }
                    dataChanges.notifyStoreChanged()
                    // The label comes from the swap options captured in the draft when it was
                    // opened.
                    val label = d.holding.swapOptions.firstOrNull { it.variantId == to }?.sizeLabel
                    sendEffect(StudentStoreEffect.Message("Swapped to size $label"))
                }
                is AppResult.Failure ->
                    setState { it.copy(swapping = it.swapping?.copy(saving = false, error = res.error.message)) }
            }
        }
    }
}
