/*
 * Runs the screen for one salary run. It loads the run from PayrollRepository into SalaryRunState
 * and turns each SalaryRunIntent into a state change, a repository call or a one-off
 * SalaryRunEffect. Two drafts live in state: a LineDraft for editing one line and a PaymentDraft
 * for paying one or more lines. Each is null while closed, and their edit helpers do nothing then.
 * Work that takes time sets a busy flag before its coroutine launches. Finalize, reopen and delete
 * go through Ask intents that only raise a confirm flag, and the Confirm intents clear that flag
 * and do the work.
 */
package online.renlenex.app.feature.payroll

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ManualItem
import online.renlenex.app.domain.model.SalaryRun
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.PayrollRepository
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

/**
 * One month: its lines, click-to-edit, the draft → finalized lifecycle, paying salaries in
 * batches and printing the documents.
 */
class SalaryRunViewModel(
    internal val runId: Long,
    internal val payrollRepository: PayrollRepository,
    private val authRepository: AuthRepository,
    internal val dataChanges: DataChanges,
) : MviViewModel<SalaryRunState, SalaryRunIntent, SalaryRunEffect>(SalaryRunState(runId = runId)) {

    /**
     * Permissions are read once, when the view model is built. Each flag is true only when there
     * is a current user and can returns true, so a signed-out state leaves both false.
     */
    init {
        val user = authRepository.currentUser()
        setState { it.copy(canManage = user?.can("MANAGE_PAYROLL") == true, canPay = user?.can("PAY_SALARIES") == true) }
        reload()
    }

    /**
     * Every intent is handled here. Most draft edits go through editLine or editPayment, so they
     * are ignored while the matching draft is null.
     */
    override fun onIntent(intent: SalaryRunIntent) {
        when (intent) {
            SalaryRunIntent.Refresh -> reload()
            is SalaryRunIntent.SetFilter -> setState { it.copy(filter = intent.filter) }

            // --- one line ---
            is SalaryRunIntent.OpenLine -> openLine(intent.lineId)
            // Closing is ignored while a save is in flight, so the editor stays open to show the
            // saved line or the error.
            SalaryRunIntent.CloseLine -> if (currentState.editor?.saving != true) setState { it.copy(editor = null) }
            is SalaryRunIntent.StepLop -> editLine { draft ->
                val current = draft.lopDays.toDoubleOrNull() ?: 0.0
                // If the line is not among the loaded lines, the draft comes back unchanged. Text
                // that does not parse counts as 0, so stepping +0.5 from an empty field gives
                // "0.5".
                val max = lineOf(draft.lineId)?.eligibleDays?.toDouble() ?: return@editLine draft
                // The value is clamped to 0..eligibleDays and rounded to halves. For example,
                // "1.5" with a delta of +1 and 2 eligible days gives "2.0". lopTouched makes
                // saveLine send lopDays, and resetLop = false cancels any pending reset.
                draft.copy(lopDays = halves((current + intent.delta).coerceIn(0.0, max)), lopTouched = true, resetLop = false, error = null)
            }
            SalaryRunIntent.ResetLop -> editLine { draft ->
                val line = lineOf(draft.lineId) ?: return@editLine draft
                // This puts back the attendance figure and stops lopDays being sent. resetLop is
                // set only when the line has an override to clear.
                draft.copy(lopDays = line.attendanceLopDays, lopTouched = false, resetLop = line.lopOverridden, error = null)
            }
            // excludedTouched makes saveLine send the excluded value, even if it was toggled back
            // to where it started.
            SalaryRunIntent.ToggleExcluded -> editLine {
                it.copy(excluded = !it.excluded, excludedTouched = true, error = null)
            }
            is SalaryRunIntent.NewItemKind -> editLine { it.copy(newItemKind = intent.kind) }
            is SalaryRunIntent.NewItemName -> editLine { it.copy(newItemName = intent.value, newItemError = null) }
            is SalaryRunIntent.NewItemAmount -> editLine { it.copy(newItemAmount = intent.value.filter { c -> c.isDigit() || c == '.' }, newItemError = null) }
            // The amount field already keeps only digits and dots, but text like "1.2" passes
            // while "1.2.3" does not parse and gets the amount error. The stored amount is the
            // trimmed text, not the parsed number, and the inputs are emptied after a successful
            // add.
            SalaryRunIntent.AddItem -> editLine { draft ->
                val name = draft.newItemName.trim()
                val amount = draft.newItemAmount.trim().toDoubleOrNull()
                when {
                    name.isEmpty() -> draft.copy(newItemError = "Name the line, like Diwali bonus")
                    amount == null || amount <= 0 -> draft.copy(newItemError = "Enter an amount above zero")
                    else -> draft.copy(
                        manualItems = draft.manualItems + ManualItem(name, draft.newItemKind, draft.newItemAmount.trim()),
                        manualTouched = true, newItemName = "", newItemAmount = "", newItemError = null,
                    )
                }
            }
            is SalaryRunIntent.RemoveItem -> editLine { draft ->
                draft.copy(manualItems = draft.manualItems.filterIndexed { i, _ -> i != intent.index }, manualTouched = true)
            }
            // Saving is skipped when nothing changed or a save is already running.
            SalaryRunIntent.SaveLine -> saveLine()

            // --- the month ---
            SalaryRunIntent.RefreshFromAttendance -> mutate({ state, busy -> state.copy(refreshing = busy) }, done = "Updated from attendance") {
                // When this finishes, the busy lambda clears refreshing, and runMutation gets the
                // "done" text.
                payrollRepository.refresh(runId)
            }
            SalaryRunIntent.AskFinalize -> setState { it.copy(confirmFinalize = true) }
            // The dialog closes before the call starts, so it cannot be confirmed twice while
            // finalizing runs.
            SalaryRunIntent.ConfirmFinalize -> {
                setState { it.copy(confirmFinalize = false) }
                mutate({ state, busy -> state.copy(finalizing = busy) }, done = "Finalized. Payslips can be printed now.") {
                    payrollRepository.finalize(runId)
                }
            }
            SalaryRunIntent.AskReopen -> setState { it.copy(confirmReopen = true) }
            SalaryRunIntent.ConfirmReopen -> {
                setState { it.copy(confirmReopen = false) }
                mutate({ state, busy -> state.copy(reopening = busy) }, done = "Reopened as a draft") {
                    payrollRepository.reopen(runId)
                }
            }
            // Only the flag is raised here. The run is deleted on ConfirmDelete.
            SalaryRunIntent.AskDelete -> setState { it.copy(confirmDelete = true) }
            SalaryRunIntent.ConfirmDelete -> deleteRun()
            // This clears all three confirm flags, whichever dialog is showing.
            SalaryRunIntent.CancelDialog -> setState { it.copy(confirmFinalize = false, confirmReopen = false, confirmDelete = false) }

            // --- paying ---
            is SalaryRunIntent.OpenPayment -> openPayment(intent.lineId)
            // As with CloseLine, a payment being saved cannot be dismissed.
            SalaryRunIntent.ClosePayment -> if (currentState.payment?.saving != true) setState { it.copy(payment = null) }
            is SalaryRunIntent.TogglePayLine -> editPayment { draft ->
                draft.copy(
                    lineIds = if (intent.lineId in draft.lineIds) draft.lineIds - intent.lineId else draft.lineIds + intent.lineId,
                    error = null,
                )
            }
            is SalaryRunIntent.PayDate -> editPayment { it.copy(paidOn = intent.iso, error = null) }
            is SalaryRunIntent.PayMode -> editPayment { it.copy(mode = intent.mode) }
            is SalaryRunIntent.PayReference -> editPayment { it.copy(reference = intent.value.take(80)) }
            // pay checks the draft before anything is sent.
            SalaryRunIntent.ConfirmPayment -> pay()
            is SalaryRunIntent.UndoPayment -> mutate({ state, _ -> state }, done = "Payment removed") {
                payrollRepository.undoPayment(runId, intent.lineId)
            }

            // --- printing ---
            is SalaryRunIntent.PrintPayslips -> print("payslips") { payrollRepository.payslips(runId, intent.lineIds) }
            // Both print intents share print's single printing flag.
            SalaryRunIntent.PrintRegister -> print("salary-register") { payrollRepository.register(runId) }
            // The bank list uses the same printing flag as documents, so it cannot run alongside a
            // print.
            SalaryRunIntent.BankList -> bankList()
        }
    }

    /**
     * loading is set and any old error is cleared before the fetch. A failure only sets loading
     * and errorMessage, so a run loaded earlier stays in state beside the error.
     */
    fun reload() {
        setState { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = payrollRepository.run(runId)) {
                is AppResult.Success -> apply(result.data)
                is AppResult.Failure -> setState { it.copy(loading = false, errorMessage = result.error.message ?: "Couldn't load this month") }
            }
        }
    }

    /**
     * The draft is rebuilt from the loaded line and replaces any open editor. A line marked
     * noSalary always opens as not excluded. If the id is not loaded, nothing opens.
     */
    internal fun openLine(lineId: Long) {
        val line = lineOf(lineId) ?: return
        setState {
            it.copy(
                editor = LineDraft(
                    lineId = lineId,
                    lopDays = line.lopDays,
                    excluded = line.excluded && !line.noSalary,
                    manualItems = line.manualItems.map { item -> ManualItem(item.name, item.kind, item.amount) },
                ),
            )
        }
    }

    /**
     * The draft is captured before the launch, so edits typed during the save are not sent. Fields
     * that were never touched go as null.
     */
    private fun saveLine() {
        val draft = currentState.editor ?: return
        if (!draft.dirty || draft.saving) return
        setState { state -> state.copy(editor = state.editor?.copy(saving = true, error = null)) }
        viewModelScope.launch {
            val result = payrollRepository.updateLine(
                runId, draft.lineId,
                lopDays = if (draft.lopTouched) draft.lopDays else null,
                resetLop = draft.resetLop,
                excluded = if (draft.excludedTouched) draft.excluded else null,
                manualItems = if (draft.manualTouched) draft.manualItems else null,
            )
            when (result) {
                is AppResult.Success -> {
                    // The draft is rebuilt from the returned line, which drops the saving and
                    // touched flags. Other screens are told only after state is updated.
                    apply(result.data)
                    // Reopen on the updated line so the editor shows the saved numbers, not the draft.
                    openLine(draft.lineId)
                    dataChanges.notifyPayrollChanged()
                }
                is AppResult.Failure ->
                    setState { it.copy(editor = it.editor?.copy(saving = false, error = result.error.message)) }
            }
        }
    }

    /** For the months we do nothing to but swap the busy spinner on and then off. */
    private fun mutate(
        busy: (SalaryRunState, Boolean) -> SalaryRunState,
        done: String,
        block: suspend () -> AppResult<SalaryRun>,
    ) {
        // The flag goes on synchronously. Turning it off and reporting the result are left to
        // runMutation, which gets the same lambda.
        setState { s -> busy(s, true) }
        viewModelScope.launch { runMutation(block, done, busy) }
    }

    /**
     * confirmDelete is cleared with deleting set. On success, the change is announced before
     * Closed is sent, and on failure the screen stays open with a message.
     */
    private fun deleteRun() {
        setState { it.copy(deleting = true, confirmDelete = false) }
        viewModelScope.launch {
            when (val result = payrollRepository.deleteRun(runId)) {
                is AppResult.Success -> {
                    dataChanges.notifyPayrollChanged()
                    sendEffect(SalaryRunEffect.Closed)
                }
                is AppResult.Failure -> {
                    setState { it.copy(deleting = false) }
                    sendEffect(SalaryRunEffect.Message(result.error.message ?: "Couldn't discard this draft"))
                }
            }
        }
    }

    /**
     * With a null lineId every unpaid line is ticked. If none remain, no dialog opens. single
     * records whether it was opened for one person, and the date starts as today.
     */
    private fun openPayment(lineId: Long?) {
        // One person: prefill with them ticked. Everyone still unpaid: prefill with them all.
        val prefilled = if (lineId != null) setOf(lineId) else currentState.unpaidLines.map { it.id }.toSet()
        if (prefilled.isEmpty()) return
        setState { it.copy(payment = PaymentDraft(lineIds = prefilled, single = lineId != null, paidOn = today())) }
    }

    /**
     * The saving check stops a second tap from sending the batch twice. An empty selection shows
     * an error and never reaches runPayment.
     */
    private fun pay() {
        val draft = currentState.payment ?: return
        if (draft.saving) return
        if (draft.lineIds.isEmpty()) {
            setState { it.copy(payment = it.payment?.copy(error = "Tick at least one person")) }
            return
        }
        setState { it.copy(payment = it.payment?.copy(saving = true, error = null)) }
        viewModelScope.launch { runPayment(draft) }
    }

    /**
     * While printing is true, both print and bankList return at once. The file name is name plus
     * the month from the loaded summary, for example "payslips-month" when no summary is loaded
     * yet.
     */
    private fun print(name: String, block: suspend () -> AppResult<String>) {
        if (currentState.printing) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            val month = currentState.summary?.month ?: "month"
            when (val result = block()) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    sendEffect(SalaryRunEffect.OpenDocument("$name-$month", result.data))
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(SalaryRunEffect.Message(result.error.message ?: "Couldn't open the document"))
                }
            }
        }
    }

    /**
     * The repository returns the CSV text and a count of people left out for lack of an account.
     * With a count of 1, the message reads "1 person has no bank details and isn't on the list."
     */
    private fun bankList() {
        if (currentState.printing) return
        setState { it.copy(printing = true) }
        viewModelScope.launch {
            val month = currentState.summary?.month ?: "month"
            when (val result = payrollRepository.bankTransferCsv(runId)) {
                is AppResult.Success -> {
                    setState { it.copy(printing = false) }
                    val (csv, withoutAccount) = result.data
                    sendEffect(SalaryRunEffect.SaveCsv("salary-bank-list-$month.csv", csv))
                    if (withoutAccount > 0) {
                        sendEffect(SalaryRunEffect.Message(
                            "$withoutAccount ${if (withoutAccount == 1) "person has" else "people have"} no bank details and ${if (withoutAccount == 1) "isn't" else "aren't"} on the list. Pay them separately.",
                        ))
                    }
                }
                is AppResult.Failure -> {
                    setState { it.copy(printing = false) }
                    sendEffect(SalaryRunEffect.Message(result.error.message ?: "Couldn't make the bank list"))
                }
            }
        }
    }

    /**
     * This is the one place a fresh run is written into state, by reload and saveLine.
     */
    internal fun apply(run: SalaryRun) {
        setState {
            // Keep the filter unless a finalized month has nobody left unpaid: then a
            // "Not paid" filter has nothing to show.
            val filter = if (!run.summary.isDraft && run.summary.unpaidCount == 0 && it.filter == PayFilter.NOT_PAID) {
                PayFilter.ALL
            } else {
                it.filter
            }
            // errorMessage is cleared too, so a successful load hides the error from an earlier
            // failed reload.
            it.copy(loading = false, run = run, errorMessage = null, filter = filter)
        }
    }

    /**
     * The lookup runs against the current state's lines. A null result makes callers leave the
     * draft unchanged or open nothing.
     */
    private fun lineOf(id: Long): SalaryRunLine? = currentState.lines.firstOrNull { it.id == id }

    /**
     * With no editor open, let yields null and the copy leaves the editor null, so stray edit
     * intents have no effect.
     */
    private fun editLine(block: (LineDraft) -> LineDraft) {
        setState { it.copy(editor = it.editor?.let(block)) }
    }

    /**
     * Same as editLine, but for the payment draft.
     */
    private fun editPayment(block: (PaymentDraft) -> PaymentDraft) {
        setState { it.copy(payment = it.payment?.let(block)) }
    }

    /**
     * This gives the device's local date as ISO text, like 2024-03-15, which seeds paidOn.
     */
    @OptIn(ExperimentalTime::class)
    private fun today(): String = Clock.System.todayIn(TimeZone.currentSystemDefault()).toString()

    /** 2.5 not 2.50000001 - LOP is entered and read in halves. */
    private fun halves(v: Double): String {
        // For example, 2.3 gives 4.6, which rounds to 5 and then reads "2.5", while 2.2 gives 4.4,
        // which rounds to 4 and reads "2.0". StepLop clamps at 0 first, so negative values do not
        // reach here.
        val h = kotlin.math.round(v * 2).toLong()
        return "${h / 2}.${if (h % 2 == 0L) "0" else "5"}"
    }
}
