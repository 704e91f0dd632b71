/*
 * Drives the stock-receiving sheet: UI intents edit an immutable ReceiveState holding supplier,
 * date, the opening flag and item lines, and Save turns the filled lines into delivery lines sent
 * to the store repository. Start must come first. It resets the state and decides from the current
 * user's permission whether costs are kept. It then loads the campus items and past purchases
 * concurrently, reducing the purchases to distinct supplier names. The saving flag marks a request
 * in flight, and on success DataChanges is notified and a Done effect carries the piece count.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StoreDeliveryLine
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

/**
 * Receives stock: a delivery from a supplier, or an opening balance. Past
 * deliveries supply the list of known suppliers so the name can be picked
 * instead of typed out.
 */
class StoreReceiveViewModel(
    private val store: StoreRepository,
    private val auth: AuthRepository,
    private val campus: CampusRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<ReceiveState, ReceiveIntent, StoreSheetEffect>(ReceiveState()) {

    override fun onIntent(intent: ReceiveIntent) {
        when (intent) {
            is ReceiveIntent.Start -> start(intent)
            is ReceiveIntent.Supplier -> setState {
                // Supplier text is capped at 120 characters; this and every line edit clear any
                // shown error, while toggling Opening leaves the error as it is.
                it.copy(supplier = intent.v.take(120), error = null)
            }
            is ReceiveIntent.Date -> setState { it.copy(receivedOn = intent.v, error = null) }
            is ReceiveIntent.Opening -> setState { it.copy(opening = intent.v) }
            is ReceiveIntent.LineVariant -> edit(intent.index) { it.copy(variantId = intent.variantId) }
            is ReceiveIntent.LineQty -> edit(intent.index) { it.copy(qty = intent.v.digits()) }
            is ReceiveIntent.LineCost -> edit(intent.index) { it.copy(cost = intent.v.money()) }
            ReceiveIntent.AddLine -> setState { it.copy(lines = it.lines + ReceiveLine(null, "", "")) }
            is ReceiveIntent.RemoveLine -> setState {
                val next = it.lines.filterIndexed { i, _ -> i != intent.index }
                // Removing the last line puts one blank line back, so the sheet always shows at
                // least one row.
                it.copy(lines = next.ifEmpty { listOf(ReceiveLine(null, "", "")) })
            }
            ReceiveIntent.Save -> save()
        }
    }

    /**
     * Replaces only the line at index; an index outside the list changes no line but still clears
     * the error.
     */
    private fun edit(index: Int, change: (ReceiveLine) -> ReceiveLine) =
        setState {
            it.copy(lines = it.lines.mapIndexed { i, l -> if (i == index) change(l) else l }, error = null)
        }

    private fun start(intent: ReceiveIntent.Start) {
        // Builds a fresh ReceiveState instead of copying, so values from an earlier use of the
        // sheet are dropped; costs are kept only when the signed-in user has VIEW_STORE_COSTS.
        setState {
            val me = auth.currentUser()
            ReceiveState(
                opening = intent.opening,
                lines = listOf(ReceiveLine(intent.variantId, "", "")),
                canCost = me?.can("VIEW_STORE_COSTS") == true,
            )
        }
        viewModelScope.launch {
            val campusId = storeCampusId(auth, campus)
            // Past deliveries → the supplier list. Concurrent with the items load.
            val suppliersDeferred = async { store.purchases(campusId) }
            val itemsResult = store.items(campusId, activeOnly = false)
            val past = suppliersDeferred.await()
            // A failed purchases load just yields no suggestions. Names are trimmed, blanks
            // dropped and duplicates removed ignoring case, keeping the first spelling: "Acme "
            // then "acme" gives only "Acme".
            val suppliers = (if (past is AppResult.Success) past.data else null)
                .orEmpty()
                .mapNotNull { it.supplier?.trim()?.takeIf { name -> name.isNotEmpty() } }
                .distinctBy { it.lowercase() }
            when (itemsResult) {
                is AppResult.Success -> setState {
                    it.copy(
                        loading = false,
                        items = itemsResult.data,
                        suppliers = suppliers,
                    )
                }
                is AppResult.Failure -> setState {
                    // On an items failure the supplier list is not applied.
                    it.copy(loading = false, error = itemsResult.error.message)
                }
            }
        }
    }

    private fun save() {
        val s = currentState
        // Ignores Save while a request is running, so a double tap sends one delivery.
        if (s.saving) return
        // Rows with neither an item nor a quantity are skipped; a row with only a cost counts as
        // empty.
        val filled = s.lines.filter { it.variantId != null || it.qty.isNotBlank() }
        val error = when {
            filled.isEmpty() -> "Add what came in"
            filled.any { it.variantId == null } -> "Pick the item for every line"
            // A quantity that does not parse as Int, such as one with too many digits, counts as 0
            // and fails here, so the toInt below always parses.
            filled.any { (it.qty.toIntOrNull() ?: 0) <= 0 } -> "Every line needs how many came in"
            else -> null
        }
        if (error != null) return setState { it.copy(error = error) }
        // Validation above guarantees each filled row has an item. Cost is sent only when it is
        // non-blank and the user may see costs; otherwise it is null.
        val composed = filled.map {
            StoreDeliveryLine(
                variantId = it.variantId!!,
                quantity = it.qty.toInt(),
                unitCost = it.cost.takeIf { c -> c.isNotBlank() && s.canCost },
            )
        }
        setState { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // Uses the snapshot s taken when save began, so edits made while saving are not sent;
            // a blank supplier or date becomes null.
            val result = store.receive(
                kind = if (s.opening) "OPENING" else "PURCHASE",
                supplier = s.supplier.trim().ifEmpty { null },
                receivedOn = s.receivedOn.takeIf { it.isNotBlank() },
                lines = composed,
                campusId = storeCampusId(auth, campus),
            )
            when (result) {
                is AppResult.Success -> {
                    // Other screens are told stock changed before the Done effect is sent.
                    dataChanges.notifyStoreChanged()
                    setState { it.copy(saving = false) }
                    // 1 gives "1 piece added to stock", 3 gives "3 pieces added to stock".
                    val n = result.data.pieces
                    sendEffect(StoreSheetEffect.Done("$n ${if (n == 1) "piece" else "pieces"} added to stock"))
                }
                is AppResult.Failure -> setState { st ->
                    st.copy(saving = false, error = result.error.message)
                }
            }
        }
    }
}
