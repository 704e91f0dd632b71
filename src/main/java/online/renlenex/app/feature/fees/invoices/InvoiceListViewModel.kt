package online.renlenex.app.feature.fees.invoices

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository

/**
 * The bill list. Opens on the first period found by a bounded scan, narrowed by
 * class and status. **`Print` fetches the bill card and raises
 * [InvoiceListEffect.OpenDocument]**.
 */
class InvoiceListViewModel(
    private val feeRepository: FeeRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<InvoiceListState, InvoiceListIntent, InvoiceListEffect>(InvoiceListState()) {

    private var loadJob: Job? = null

    init {
        setState {
            // Fee configuration (such as withdrawing a run) needs CONFIGURE_FEES.
            it.copy(canCancelRun = authRepository.currentUser()?.can("CONFIGURE_FEES") ?: false)
        }
        // Classes and the period scan run side by side; the class chips never hold up the list.
        loadClasses()
        openOnLatestPeriod()
    }

    /** The period chips must exist before the first page — one bounded scan collects
     *  them, and the list opens on the first period that scan returns instead of
     *  paging the whole bill history to discover a label. */
    private fun openOnLatestPeriod() {
        viewModelScope.launch {
            // One page of PERIOD_SCAN_SIZE bills with no filters. Only periods among those bills
            // become chips here; older ones are added later by load().
            when (val result = feeRepository.invoices(null, null, null, null, null, 1, PERIOD_SCAN_SIZE, campusId())) {
                is AppResult.Success -> {
                    val labels = result.data.items.map { it.periodLabel }.distinct()
                    // If the scan finds no bills, period stays null and the first load runs with
                    // no period filter.
                    setState { it.copy(periods = labels, period = labels.firstOrNull()) }
                    // The first load waits for the scan so the first list is already narrowed to
                    // the chosen period.
                    load()
                }
                is AppResult.Failure -> setState { it.copy(loading = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun loadClasses() {
        viewModelScope.launch {
            (classRepository.list(null, campusId()) as? AppResult.Success)
                ?.let { result -> setState { it.copy(classes = result.data.items) } }
        }
    }

    override fun onIntent(intent: InvoiceListIntent) {
        when (intent) {
            is InvoiceListIntent.FilterByClass -> {
                // Tapping the chip that is already selected does nothing, so it causes no reload.
                if (intent.classId == currentState.classId) return
                setState { it.copy(classId = intent.classId) }
                load()
            }
            is InvoiceListIntent.FilterByPeriod -> {
                if (intent.period == currentState.period) return
                setState { it.copy(period = intent.period) }
                load()
            }
            is InvoiceListIntent.FilterByStatus -> {
                if (intent.status == currentState.status) return
                setState { it.copy(status = intent.status) }
                load()
            }
            InvoiceListIntent.Refresh -> load()
            is InvoiceListIntent.Print -> printOne(intent.invoiceId)
            is InvoiceListIntent.PrintDues -> printDues(intent.studentId)
            InvoiceListIntent.PrintClass -> printClass()
            InvoiceListIntent.PrintClassDues -> printClassDues()

            // Withdraw a run. The dialog can't be dismissed while the withdraw is in flight.
            InvoiceListIntent.WithdrawRun -> openWithdraw()
            is InvoiceListIntent.WithdrawReasonChanged -> setState { it.copy(withdrawReason = intent.reason) }
            InvoiceListIntent.WithdrawDismissed -> {
                // While a withdraw is in flight, dismissing the dialog is ignored so its result
                // still has a dialog to close.
                if (!currentState.withdrawing) setState { it.copy(withdrawPreview = null, withdrawLoading = false) }
            }
            InvoiceListIntent.WithdrawConfirmed -> confirmWithdraw()
        }
    }

    private fun load() {
        // Only the newest list request may write the list, so a quick chip change can't be
        // overwritten by the older reply.
        loadJob?.cancel()
        setState { it.copy(loading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            // Read inside the coroutine, after the loading flag is set, so the filters just chosen
            // by onIntent are the ones sent.
            val page = currentState
            // Only page 1 is fetched; total can be larger than the number of bills shown.
            val result = feeRepository.invoices(
                page.classId, null, null, page.period, page.status,
                1, PAGE_SIZE, campusId(),
            )
            when (result) {
                is AppResult.Success -> {
                    // Fold any newly-met period in, so the chip appears once it has a bill.
                    val labels = result.data.items.map { it.periodLabel }.distinct()
                    setState {
                        it.copy(
                            loading = false,
                            invoices = result.data.items,
                            total = result.data.total,
                            periods = (it.periods + labels).distinct(),
                        )
                    }
                    // Runs only after a successful load and uses whether this page came back
                    // empty.
                    countWithdrawn(result.data.items.isEmpty())
                }
                is AppResult.Failure -> setState { it.copy(loading = false, errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Counts the period's voided bills when the live list comes back empty — one call,
     * `status=VOID`, `size=1`. In every other case a leftover count is reset to zero.
     */
    private fun countWithdrawn(listIsEmpty: Boolean) {
        val page = currentState
        // Only against a concrete period — an unscoped count could span periods.
        if (!listIsEmpty || page.period == null || page.status != null) {
            if (page.withdrawnBills != 0) setState { it.copy(withdrawnBills = 0) }
            return
        }
        viewModelScope.launch {
            // Size 1 because only total is read. A failed call counts as zero.
            val cancelled = (feeRepository.invoices(
                page.classId,
                null,
                null,
                page.period,
                InvoiceStatus.VOID,
                1,
                1,
                campusId(),
            ) as? AppResult.Success)?.data?.total?.toInt() ?: 0
            // A period, class or status that moved while this was in flight makes the figure stale.
            if (currentState.period != page.period || currentState.classId != page.classId ||
                currentState.status != page.status) return@launch
            // The count is kept only if the period, class and status still match when the reply arrives.
            setState { it.copy(withdrawnBills = cancelled) }
        }
    }

    /**
     * Raise an invoice's bill card as a document. One print at a time —
     * [InvoiceListState.printing] gates it.
     */
    private fun printOne(invoiceId: Long) {
        if (currentState.printing) return
        // Found before the call. If the bill is no longer listed, the file is just named "bill".
        val invoice = currentState.invoices.firstOrNull { it.id == invoiceId }
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val result = feeRepository.invoiceHtml(invoiceId)) {
                is AppResult.Success -> {
                    // The flag is cleared before the effect is sent, on both paths, so the next
                    // print is never left blocked.
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.OpenDocument(fileNameFor(invoice), result.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.Error(result.error.message ?: "Couldn't open the bill"))
                }
            }
        }
    }

    /**
     * Raise a student's dues as a document. The file is named after the student taken
     * from a bill already on screen — no extra lookup; the id stands in otherwise.
     */
    private fun printDues(studentId: Long) {
        if (currentState.printing) return
        val name = currentState.invoices
            .firstOrNull { it.studentId == studentId }?.studentName
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val result = feeRepository.duesHtml(studentId)) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    // For example, "R. Kumar" becomes "r-kumar" and the file is "dues-r-kumar".
                    // With no listed bill the file is "dues-<id>".
                    val slug = name?.lowercase()?.replace(Regex("[^a-z0-9]+"), "-")?.trim('-')?.takeIf { it.isNotEmpty() }
                    sendEffect(InvoiceListEffect.OpenDocument("dues-" + (slug ?: studentId), result.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.Error(
                        result.error.message ?: "Couldn't open the dues bill"))
                }
            }
        }
    }

    /**
     * Prints a whole class's bills for the period in one call. Needs a concrete class
     * AND a concrete period.
     */
    private fun printClass() {
        // This snapshot also supplies classLabel for the file name, so a filter change during the
        // call doesn't rename the file.
        val page = currentState
        val classId = page.classId ?: return
        val periodLabel = page.period ?: return
        if (page.printing) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val result = feeRepository.classInvoicesHtml(classId, periodLabel, null, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.OpenDocument(
                        "bills-${page.classLabel}-$periodLabel".replace(' ', '-'), result.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.Error(result.error.message ?: "Couldn't open the bills"))
                }
            }
        }
    }

    /**
     * Prints the dues of a whole class. The class is all the gate it takes — no period
     * is needed.
     */
    private fun printClassDues() {
        val page = currentState
        val classId = page.classId ?: return
        if (page.printing) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            when (val result = feeRepository.classDuesHtml(classId, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.OpenDocument(
                        "dues-${page.classLabel}".replace(' ', '-'), result.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(InvoiceListEffect.Error(result.error.message ?: "Couldn't open the dues bills"))
                }
            }
        }
    }

    /**
     * Open the dialog with the server's preview of what would be withdrawn, so the
     * admin sees it before committing. Gated on a concrete period.
     */
    private fun openWithdraw() {
        val period = currentState.period ?: return
        if (currentState.withdrawLoading || currentState.withdrawing) return
        // The reason resets to the default every time the dialog opens, so text from an earlier
        // run is not carried over.
        setState { it.copy(withdrawLoading = true, withdrawReason = "duplicate run") }
        viewModelScope.launch {
            when (val result = feeRepository.previewCancelRun(period, campusId())) {
                is AppResult.Success -> setState { it.copy(withdrawLoading = false, withdrawPreview = result.data) }
                is AppResult.Failure -> {
                    setState { it.copy(withdrawLoading = false) }
                    sendEffect(InvoiceListEffect.Error(result.error.message ?: "Couldn't check that run"))
                }
            }
        }
    }

    /**
     * Withdraws the period's run. [InvoiceListState.withdrawing] blocks a second tap
     * while the first is in flight.
     */
    private fun confirmWithdraw() {
        val page = currentState
        val period = page.period ?: return
        if (page.withdrawing) return
        setState { it.copy(withdrawing = true) }
        viewModelScope.launch {
            // A blank or whitespace-only reason is sent as the default "duplicate run".
            when (val result = feeRepository.cancelRun(period, page.withdrawReason.trim().ifBlank { "duplicate run" }, campusId())) {
                is AppResult.Success -> {
                    setState { it.copy(withdrawPreview = null, withdrawing = false) }
                    val outcome = result.data
                    sendEffect(InvoiceListEffect.Message(
                        if (outcome.invoices == 0) "Nothing to withdraw — no live bills are left for $period."
                        else "${outcome.invoices} bills withdrawn — ${formatInrFull(outcome.reversed)} reversed.",
                    ))
                    // Reloading also runs countWithdrawn, so an emptied period shows how many
                    // bills were voided.
                    load() // the withdrawn bills fall out of the live list
                }
                is AppResult.Failure -> {
                    setState { it.copy(withdrawing = false) }
                    sendEffect(InvoiceListEffect.Error(result.error.message ?: "Couldn't withdraw that run"))
                }
            }
        }
    }

    private fun fileNameFor(invoice: Invoice?): String =
        if (invoice != null) "bill-${invoice.invoiceNo}" else "bill"

    /**
     * Only a super-admin sends a campus id, taken from the active campus. Everyone else sends
     * null.
     */
    private fun campusId() =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private companion object {
        const val PAGE_SIZE = 100

        /** How many recent invoices to scan for collecting the distinct period chips. */
        const val PERIOD_SCAN_SIZE = 60
    }
}
