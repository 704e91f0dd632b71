/*
 * Drives the student list screen: the screen sends intents to onIntent, which updates the state
 * through setState and starts repository calls in viewModelScope. List results come from three
 * loaders that share one list job. reload fetches page 1, loadMore appends the next page, and
 * goToPage replaces the list with a chosen page. Collect mode adds a payment sheet held in the
 * collect state. Charges and store picks are queued on that sheet and raise its outstanding
 * figure, then submitPayment checks the amount and either asks for an overpayment confirmation or
 * records the payment. init starts the first loads and subscribes to student changes, attendance
 * changes and day rollover.
 */
package online.renlenex.app.feature.students

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.uuid.Uuid
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.watchDayRollover
import online.renlenex.app.core.util.addMoney
import online.renlenex.app.core.util.negateMoney
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.DashboardRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.feature.attendance.attendanceToday
import online.renlenex.app.feature.attendance.monthToDateWindow
import online.renlenex.app.feature.dashboard.AbsentStudentsSheet
import online.renlenex.app.feature.messaging.reachedNobody
import online.renlenex.app.feature.messaging.summarize
import online.renlenex.app.feature.store.StorePick

class StudentListViewModel(
    internal val studentRepository: StudentRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    internal val feeRepository: FeeRepository,
    internal val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
    private val parentRepository: ParentRepository,
    private val dashboardRepository: DashboardRepository,
    private val attendanceRepository: AttendanceRepository,
) : MviViewModel<StudentListState, StudentListIntent, StudentListEffect>(StudentListState()) {

    /**
     * Debounce handle for search. Each SearchChanged cancels the previous job, so only the last
     * keystroke inside the debounce window leads to a reload.
     */
    private var searchJob: Job? = null
    /**
     * Holds the list request that is in flight. reload and goToPage cancel it before starting
     * their own request, so a slower earlier response cannot overwrite the list for newer filters.
     * loadMore also stores its append here, so a reload cancels a pending append.
     */
    private var loadJob: Job? = null

    /**
     * These loads start as separate coroutines, so they may finish in any order; each one writes
     * only its own slice of state.
     */
    init {
        loadClasses()
        reload()
        countDuplicateGuardians()
        loadToday()
        // Reload whenever students change.
        viewModelScope.launch { dataChanges.studentsChanged.collect(StudentListViewModelReloadCollector(this@StudentListViewModel)) }
        // Refresh today's figures whenever attendance changes.
        viewModelScope.launch { dataChanges.attendanceChanged.collect(StudentListViewModelTodayCollector(this@StudentListViewModel)) }
        // Refresh today's figures when the date rolls over.
        viewModelScope.launch { watchDayRollover { _, _ -> loadToday(); loadSummary() } }
    }

    /** Loads today's dashboard summary; silent on failure. */
    internal fun loadToday() {
        // Not needed in Collect mode.
        if (currentState.collectMode) return
        // campusId() is read when the coroutine runs. A failure leaves any earlier today value as
        // it was.
        viewModelScope.launch {
            val result = dashboardRepository.summary(campusId())
            if (result is AppResult.Success) setState { it.copy(today = result.data) }
        }
    }

    /** Duplicate-guardian count; silent on failure. */
    internal fun countDuplicateGuardians() {
        viewModelScope.launch {
            // This uses the active campus directly rather than campusId(), so the count is scoped
            // by campus for every user, not only for super-admins.
            val result = parentRepository.duplicateGuardians(campusRepository.activeCampusId())
            // Only the number of duplicates is kept; the returned list itself is dropped.
            if (result is AppResult.Success) setState { it.copy(duplicateGuardianCount = result.data.size) }
        }
    }

    override fun onIntent(intent: StudentListIntent) {
        when (intent) {
            is StudentListIntent.SearchChanged -> {
                // The search text is stored at once so the field shows it. The query is sent only
                // after the delay, because reload reads currentState when it runs.
                setState { it.copy(search = intent.value) }
                searchJob?.cancel()
                searchJob = viewModelScope.launch {
                    delay(SEARCH_DEBOUNCE_MS)
                    reload()
                }
            }
            is StudentListIntent.ClassFilterChanged -> {
                setState { it.copy(classId = intent.classId) }
                // Filter changes reload at once with no debounce. reload cancels any request still
                // in flight.
                reload()
            }
            is StudentListIntent.StatusFilterChanged -> {
                setState { it.copy(status = intent.status) }
                reload()
            }
            is StudentListIntent.SortChanged -> {
                setState { it.copy(sort = intent.sort) }
                reload()
            }
            is StudentListIntent.AdmittedFromChanged -> {
                setState { it.copy(admittedFrom = intent.date) }
                reload()
            }
            is StudentListIntent.DuesFilterChanged -> {
                setState { it.copy(duesOnly = intent.duesOnly) }
                reload()
            }
            // Opening or closing the filter panel changes visibility only and triggers no reload.
            StudentListIntent.FiltersOpened -> setState { it.copy(showFilters = true) }
            StudentListIntent.FiltersDismissed -> setState { it.copy(showFilters = false) }
            // Clears the filters, but the search text, sortByDue and collectMode are left as they
            // are.
            StudentListIntent.FiltersCleared -> {
                setState {
                    it.copy(
                        classId = null, status = null, admittedFrom = null,
                        sort = StudentSort.DEFAULT, duesOnly = false,
                    )
                }
                reload()
            }
            StudentListIntent.ShowNewAdmissions -> {
                // Toggle: clear the admission range if one is set, else show this month's admissions newest first.
                val on = currentState.admittedFrom != null
                setState {
                    it.copy(
                        admittedFrom = if (on) null else monthStart(),
                        sort = if (on) StudentSort.DEFAULT else StudentSort.NEWEST,
                    )
                }
                reload()
            }
            StudentListIntent.AbsentStudentsRequested -> loadAbsentStudents()
            StudentListIntent.AbsentStudentsDismissed -> setState { it.copy(absentStudents = null) }
            is StudentListIntent.CollectModeSet -> {
                // Returns early when the mode is unchanged, so repeating the intent causes no
                // extra reload.
                if (currentState.collectMode == intent.value) return
                // Entering Collect mode turns on dues-only and due-first sorting. Leaving it
                // clears both, even if dues-only had been set on its own earlier.
                setState { it.copy(duesOnly = intent.value, sortByDue = intent.value, collectMode = intent.value) }
                reload()
                // This runs after the setState above, so that loadSummary's collectMode check can
                // pass.
                if (intent.value) loadSummary()
            }
            StudentListIntent.ShowLeaversWithDues -> {
                // Leavers who still owe, highest due first; nothing to do if leavers are already shown.
                if (currentState.status == "LEFT") return
                setState {
                    // Sets sortByDue without setting collectMode, so sortParam sends the
                    // highest-due sort outside Collect mode as well.
                    it.copy(status = "LEFT", duesOnly = true, sortByDue = true)
                }
                reload()
            }
            StudentListIntent.LoadMore -> loadMore()
            is StudentListIntent.GoToPage -> goToPage(intent.page)
            StudentListIntent.Retry -> {
                // Reload the list, the dashboard row, the duplicate count and the collection summary.
                reload(); loadToday(); countDuplicateGuardians()
                // loadToday returns early in Collect mode and loadSummary returns early outside
                // it, so only one of the two actually fetches.
                loadSummary()
            }
            is StudentListIntent.CollectClicked -> openCollect(intent.student)
            is StudentListIntent.PaymentAmountChanged ->
                setState { it.copy(collect = it.collect?.copy(amount = intent.value, amountError = null, error = null)) }
            is StudentListIntent.PaymentModeChanged ->
                setState { it.copy(collect = it.collect?.copy(mode = intent.mode)) }
            // Submit runs validation and the overpayment check. PaymentConfirmed below skips both
            // and records at once, which is the path taken after the overpayment prompt.
            StudentListIntent.PaymentSubmit -> submitPayment()
            StudentListIntent.PaymentConfirmed -> recordPayment()
            is StudentListIntent.SendReceiptSms -> sendReceiptSms(intent.paymentId)
            // Only the confirmation flag is cleared; the sheet and its amount stay open for
            // editing.
            StudentListIntent.PaymentConfirmDismissed ->
                setState { it.copy(collect = it.collect?.copy(awaitingConfirm = false)) }
            // Queued charges live on the sheet, so dismissing it discards them as well.
            StudentListIntent.PaymentDismissed -> setState { it.copy(collect = null) }
            StudentListIntent.ReceiptDismissed -> setState { it.copy(receipt = null, receiptError = null, receiptSmsResult = null, receiptSmsFailed = false) }
            is StudentListIntent.PrintReceipt -> printReceipt(intent.paymentId, intent.format)
            StudentListIntent.AddChargeClicked -> openChargeForm()
            is StudentListIntent.ChargeItemSelected -> selectChargeItem(intent.itemId)
            is StudentListIntent.ChargeNameChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(name = intent.value, error = null)) }
            is StudentListIntent.ChargeAmountChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(amount = intent.value, error = null)) }
            is StudentListIntent.ChargeNoteChanged ->
                setState { it.copy(chargeForm = it.chargeForm?.copy(note = intent.value)) }
            StudentListIntent.ChargeSubmit -> submitCharge()
            StudentListIntent.ChargeDismissed -> setState { it.copy(chargeForm = null) }
            is StudentListIntent.UndoCharge -> undoCharge(intent.localId)
            is StudentListIntent.StorePicked -> addStorePick(intent.pick)
        }
    }

    /** Remove a queued on-the-spot charge before confirming it. */
    private fun undoCharge(localId: String) {
        // Returns when no sheet is open or the id is not queued, so a repeated undo does nothing.
        val removed = currentState.collect?.addedCharges?.firstOrNull { it.localId == localId } ?: return
        setState {
            it.copy(collect = it.collect?.let { f ->
                val outstanding = addMoney(f.outstanding ?: "0.00", negateMoney(removed.amount))
                f.copy(
                    addedCharges = f.addedCharges.filterNot { c -> c.localId == localId },
                    outstanding = outstanding,
                    amount = if (outstanding.startsWith("-")) f.amount else outstanding,
                )
            })
        }
    }

    /** Open the "Add a charge" form and load the item catalog for the picker. */
    private fun openChargeForm() {
        // A fresh form replaces any earlier one. Its catalog is filled in when the request below
        // returns.
        setState { it.copy(chargeForm = CollectChargeForm()) }
        viewModelScope.launch {
            // On failure only the loading flag is cleared, so a custom name and amount can still
            // be entered. If the form was closed before the reply, chargeForm?.copy keeps it null.
            when (val result = feeRepository.chargeItems(campusId(), true)) {
                is AppResult.Success -> setState { it.copy(chargeForm = it.chargeForm?.copy(catalog = result.data, isLoadingCatalog = false)) }
                is AppResult.Failure -> setState { it.copy(chargeForm = it.chargeForm?.copy(isLoadingCatalog = false)) }
            }
        }
    }

    /** Picking a catalog item prefills name + default amount; a negative id keeps it custom. */
    private fun selectChargeItem(itemId: Long) {
        val form = currentState.chargeForm ?: return
        // A negative id detaches the form from the catalog item but keeps the name and amount
        // already typed.
        if (itemId < 0) {
            setState { it.copy(chargeForm = form.copy(selectedItemId = null, error = null)) }
            return
        }
        // An id not found in the loaded catalog is ignored.
        val item = form.catalog.firstOrNull { it.id == itemId } ?: return
        setState {
            // A catalog item with no default amount keeps whatever amount was typed before.
            it.copy(chargeForm = form.copy(
                selectedItemId = itemId,
                name = item.name,
                amount = item.defaultAmount ?: form.amount,
                error = null,
            ))
        }
    }

    /**
     * Validate the charge form, queue the charge on the payment sheet and grow the due by its amount.
     * The charge is only queued locally here.
     */
    private fun submitCharge() {
        val form = currentState.chargeForm ?: return
        val collect = currentState.collect ?: return
        val name = form.name.trim()
        val amountText = form.amount.trim()
        // The parsed number is used only for validation. The trimmed text is what gets queued as
        // the charge amount.
        val amount = amountText.toDoubleOrNull()
        val error = when {
            name.isBlank() -> "Pick an item or enter a name"
            // Zero, negative and non-numeric input such as "abc" all fail here.
            amount == null || amount <= 0 -> "Enter a valid amount, e.g. 800"
            else -> null
        }
        if (error != null) {
            setState { it.copy(chargeForm = form.copy(error = error)) }
            return
        }
        // The random localId is the key that undoCharge uses to find and remove this entry.
        val pending = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = collect.studentId,
            chargeItemId = form.selectedItemId,
            name = name,
            amount = amountText,
            note = form.note.trim().ifBlank { null },
        )
        // Closing the form and queuing the charge happen in one state update, so the screen never
        // shows the charge without the raised due.
        setState {
            it.copy(
                chargeForm = null,
                collect = it.collect?.let { f ->
                    val total = addMoney(f.outstanding ?: "0.00", pending.amount)
                    f.copy(
                        addedCharges = f.addedCharges + pending,
                        outstanding = total,
                        amount = if (total.startsWith("-")) f.amount else total,
                        amountError = null,
                    )
                },
            )
        }
    }

    /** Queue a store sale on the active payment sheet and grow the due by its amount. */
    private fun addStorePick(pick: StorePick) {
        // Without an open payment sheet, the store pick is dropped.
        val collect = currentState.collect ?: return
        // The pick's amount is queued as given, without the validation that submitCharge applies,
        // and it carries the sale in store.
        val pending = PendingCharge(
            localId = Uuid.random().toString(),
            studentId = collect.studentId,
            chargeItemId = null,
            name = pick.name,
            amount = pick.amount,
            note = null,
            store = pick.sale,
        )
        setState {
            it.copy(collect = it.collect?.let { f ->
                val total = addMoney(f.outstanding ?: "0.00", pending.amount)
                f.copy(
                    addedCharges = f.addedCharges + pending,
                    outstanding = total,
                    amount = if (total.startsWith("-")) f.amount else total,
                    amountError = null,
                )
            })
        }
    }

    /** Campus scope for queries: the active campus for a super-admin, otherwise null. */
    internal fun campusId(): Long? {
        val user = authRepository.currentUser()
        // A null current user falls into the else branch, so the campus scope is null.
        return if (user?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    }

    /** The wire sort param: highest due first while sortByDue is on, otherwise the chosen sort. */
    internal fun sortParam(): String? = if (currentState.sortByDue) StudentSort.HIGHEST_DUE.param else currentState.sort.param

    /** Start of the month-to-date window — the "joined this month" range start. */
    private fun monthStart(): String = monthToDateWindow().first

    /**
     * The "Absent today" drill-through: shows how many of today's classes are still unmarked and
     * loads today's absent students.
     */
    private fun loadAbsentStudents() {
        // The unmarked count is captured once and reused in all three sheet states below.
        val today = currentState.today
        // For example, 5 classes today with 3 marked gives 2. If more are marked than exist the
        // result is clamped to 0, and with no today summary it is 0.
        val unmarked = if (today != null) (today.classesToday - today.classesMarkedToday).coerceAtLeast(0L) else 0L
        // The sheet opens at once in a loading state while the absent list is fetched.
        setState { it.copy(absentStudents = AbsentStudentsSheet(isLoading = true, unmarkedClasses = unmarked)) }
        viewModelScope.launch {
            // Absences are requested for today's date as text, scoped like the list queries.
            when (val result = attendanceRepository.absentStudents(attendanceToday().toString(), campusId())) {
                is AppResult.Success -> setState {
                    it.copy(absentStudents = AbsentStudentsSheet(isLoading = false, data = result.data, unmarkedClasses = unmarked))
                }
                is AppResult.Failure -> setState {
                    it.copy(absentStudents = AbsentStudentsSheet(isLoading = false, unmarkedClasses = unmarked, errorMessage = result.error.message))
                }
            }
        }
    }

    /** Reload from page 1 (used after filter/search changes and on init). */
    internal fun reload() {
        loadJob?.cancel()
        // The loading flag and the page-1 request both start here. Clearing isAppending lets an
        // append cancelled through loadJob stop showing its spinner.
        setState { it.copy(isLoading = true, isAppending = false, errorMessage = null) }
        loadJob = viewModelScope.launch {
            // The snapshot is taken inside the coroutine, after the loading state is set, so it
            // includes the latest filters, including a debounced search.
            val s = currentState
            when (val result = studentRepository.list(
                search = s.search,
                classId = s.classId,
                status = s.status,
                page = 1,
                size = s.pageSize,
                // Campus only for a super-admin; otherwise null.
                campusId = campusId(),
                sort = sortParam(),
                hasDues = s.duesOnly,
                admittedFrom = s.admittedFrom,
            )) {
                is AppResult.Success -> setState {
                    // The list is replaced, not merged, and the page resets to 1. On failure
                    // below, the previous rows stay visible next to the error.
                    it.copy(isLoading = false, students = result.data.items, page = 1, total = result.data.total)
                }
                is AppResult.Failure -> setState {
                    it.copy(isLoading = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /** Append the next page (infinite scroll), guarded against reload/append/exhausted races. */
    private fun loadMore() {
        val s = currentState
        // Skips while a full load or another append runs, or when no more rows remain. This keeps
        // one list request at a time and prevents fetching the same page twice.
        if (s.isLoading || s.isAppending || !s.hasMore) return
        setState { it.copy(isAppending = true) }
        // The previous job is not cancelled here, because the guard above already ensures no load
        // is running.
        loadJob = viewModelScope.launch {
            // The next page comes from the snapshot, so with page 2 loaded this requests page 3.
            val next = s.page + 1
            when (val result = studentRepository.list(
                search = s.search,
                classId = s.classId,
                status = s.status,
                page = next,
                size = s.pageSize,
                campusId = campusId(),
                sort = sortParam(),
                hasDues = s.duesOnly,
                admittedFrom = s.admittedFrom,
            )) {
                is AppResult.Success -> setState {
                    it.copy(
                        isAppending = false,
                        students = it.students + result.data.items,
                        page = next,
                        total = result.data.total,
                        errorMessage = null,
                    )
                }
                is AppResult.Failure -> setState {
                    it.copy(isAppending = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /** Numbered-pagination jump: load [page] (clamped to totalPages) and reset to it. */
    private fun goToPage(page: Int) {
        val s = currentState
        // Out-of-range requests are clamped, so asking for page 9 of 4 loads page 4 and asking for
        // page 0 loads page 1.
        val target = page.coerceIn(1, s.totalPages)
        // A jump to the current page is skipped only when rows are shown, so an empty current page
        // is fetched again.
        if (target == s.page && s.students.isNotEmpty()) return
        loadJob?.cancel()
        setState { it.copy(isLoading = true, isAppending = false, errorMessage = null) }
        loadJob = viewModelScope.launch {
            when (val result = studentRepository.list(
                search = s.search,
                classId = s.classId,
                status = s.status,
                page = target,
                size = s.pageSize,
                campusId = campusId(),
                sort = sortParam(),
                hasDues = s.duesOnly,
                admittedFrom = s.admittedFrom,
            )) {
                is AppResult.Success -> setState {
                    // The list is replaced with the target page instead of appended, unlike
                    // loadMore.
                    it.copy(isLoading = false, students = result.data.items, page = target, total = result.data.total)
                }
                is AppResult.Failure -> setState {
                    it.copy(isLoading = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /**
     * Runs only from init; a failure leaves the class list unchanged with no error shown.
     */
    private fun loadClasses() {
        viewModelScope.launch {
            when (val result = studentRepository.classes(campusId())) {
                is AppResult.Success -> setState { it.copy(classes = result.data) }
                is AppResult.Failure -> Unit
            }
        }
    }

    /** The collection summary banner; loaded only in Collect mode. */
    internal fun loadSummary() {
        // Returns early unless Collect mode is on, which is why Retry and the rollover watcher can
        // call it at any time.
        if (!currentState.collectMode) return
        viewModelScope.launch {
            when (val result = feeRepository.collectionSummary(campusId())) {
                is AppResult.Success -> setState { it.copy(summary = result.data) }
                is AppResult.Failure -> Unit // silent on failure
            }
        }
    }

    // ── Record a fee payment (Collect mode) ───────────────────────────────────

    /** Open the record-payment sheet for a row's student: resolve the name + class headline, seed the
     *  amount with the outstanding balance, and refresh the outstanding balance. */
    private fun openCollect(student: StudentSummary) {
        // Only the name parts that are not null are joined, so a student with just a first name
        // shows that name alone.
        val name = listOfNotNull(student.firstName, student.lastName).joinToString(" ").trim()
        val cls = student.classLabel
        // A balance that does not parse counts as 0, which leaves the amount field empty.
        val due = student.balance.toDoubleOrNull() ?: 0.0
        setState {
            it.copy(collect = CollectSheet(
                studentId = student.id,
                studentName = name,
                className = cls,
                idempotencyKey = Uuid.random().toString(),
                // Seed with what they owe.
                amount = if (due > 0) student.balance else "",
                outstanding = student.balance,
            ))
        }
        // The row balance is shown first, and the fresh figure replaces it when the request
        // returns.
        refreshOutstanding(student.id)
    }

    /** Fetch the student's outstanding balance for the sheet.
     *  Silent on failure — the sheet's initial value (from the row balance) stands. */
    private fun refreshOutstanding(studentId: Long) {
        viewModelScope.launch {
            when (val result = studentRepository.balance(studentId)) {
                is AppResult.Success -> setState {
                    // The reply is discarded if the sheet was closed or opened for a different
                    // student while the request ran.
                    if (it.collect?.studentId != studentId) it
                    else it.copy(collect = it.collect?.copy(outstanding = result.data.balance))
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    /** Validate the amount; an overpayment needs an explicit confirmation before it is recorded. */
    private fun submitPayment() {
        val form = currentState.collect ?: return
        // While the overpayment prompt is showing, a second submit is ignored.
        if (form.awaitingConfirm) return
        val amountText = form.amount.trim()
        val amount = amountText.toDoubleOrNull()
        val amountError = when {
            // Zero, negative and non-numeric amounts are rejected before any comparison with the
            // balance.
            amount == null || amount <= 0.0 -> "Enter a valid amount, e.g. 2500 or 2500.00"
            else -> null
        }
        if (amountError != null) {
            setState { it.copy(collect = form.copy(amountError = amountError)) }
            return
        }
        // Once the student's outstanding balance is known, an amount beyond it is an overpayment;
        // ask for confirmation first. When the balance isn't known (or unparsable) record directly.
        val outstanding = form.outstanding?.toDoubleOrNull()
        // amount is not null here, because a null amount already returned above. The 0.001 margin
        // absorbs floating-point noise: against 2500.00, 2500.0005 records directly, while 2500.01
        // asks for confirmation. A negative outstanding figure makes any positive amount an
        // overpayment.
        if (outstanding != null && amount!! > outstanding + 0.001) {
            // awaitingConfirm = true is the overpayment confirmation state; nothing is recorded
            // here, and PaymentConfirmDismissed clears the flag again.
            setState { it.copy(collect = form.copy(awaitingConfirm = true)) }
            return
        }
        recordPayment()
    }

    /** Send the payment receipt by SMS and show the delivery summary. */
    private fun sendReceiptSms(paymentId: Long) {
        // Ignores taps while a send is in flight, so the receipt SMS is not sent twice.
        if (currentState.isSendingReceiptSms) return
        setState { it.copy(isSendingReceiptSms = true, receiptSmsResult = null, receiptSmsFailed = false) }
        viewModelScope.launch {
            when (val result = notificationRepository.notifyReceipt(paymentId)) {
                is AppResult.Success -> setState {
                    // The summary text and the nobody-reached flag both come from the delivery
                    // result, so a send that succeeded but reached no one is still marked failed.
                    it.copy(
                        isSendingReceiptSms = false,
                        receiptSmsResult = result.data.summarize(),
                        receiptSmsFailed = result.data.reachedNobody,
                    )
                }
                is AppResult.Failure -> setState {
                    // A failed request reuses the result field for its message and sets the failed
                    // flag.
                    it.copy(isSendingReceiptSms = false, receiptSmsResult = result.error.message, receiptSmsFailed = true)
                }
            }
        }
    }

    /** Record the payment. Amount validated in [submitPayment]. */
    private fun recordPayment() {
        // Reached both from submitPayment and directly from PaymentConfirmed, so it reads the
        // sheet again rather than taking an argument.
        val form = currentState.collect ?: return
        // A second tap while a payment is being recorded does nothing.
        if (form.isSubmitting) return
        // Mark as recording and close the overpay confirmation.
        setState { it.copy(collect = form.copy(isSubmitting = true, awaitingConfirm = false, error = null)) }
        // The request keeps the sheet's idempotency key, so a retry after a failure resends it.
        viewModelScope.launch { recordPayment(form) }
    }

    /** Fetch the formatted receipt and hand it to the screen to open. */
    private fun printReceipt(paymentId: Long, format: ReceiptFormat) {
        viewModelScope.launch {
            // The receipt is delivered as a one-off effect rather than as state. receiptError is
            // cleared again by ReceiptDismissed.
            when (val result = feeRepository.receiptHtml(paymentId, format)) {
                is AppResult.Success -> sendEffect(StudentListEffect.OpenReceiptDoc("receipt", result.data))
                is AppResult.Failure -> setState { it.copy(receiptError = result.error.message) }
            }
        }
    }

    private companion object {
        /**
         * Debounce window for search, in milliseconds.
         */
        const val SEARCH_DEBOUNCE_MS = 350L
    }

}
