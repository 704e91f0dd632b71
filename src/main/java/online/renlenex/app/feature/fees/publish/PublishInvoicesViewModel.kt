/*
 * Drives the invoice publishing screen. It loads the academic years and fee plan, keeps the form
 * fields, and checks them into a PublishRun. It then previews or publishes invoices through
 * FeeRepository. Each step writes its result into the screen state through setState, and one-off
 * events such as opening a document go out through sendEffect. Notifying parents and printing
 * class bills both need the result of a successful publish. A change to fee structures reloads the
 * plan without clearing the form.
 */
package online.renlenex.app.feature.fees.publish

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.PublishRun
import online.renlenex.app.domain.model.monthStartFromLabel
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.feature.messaging.summarize

class PublishInvoicesViewModel(
    private val feeRepository: FeeRepository,
    private val classRepository: ClassRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
) : MviViewModel<PublishInvoicesState, PublishInvoicesIntent, PublishInvoicesEffect>(PublishInvoicesState()) {

    init {
        // Runs before anything else, so the year list, plan and default billing cycle are filled
        // in first. load may swap the year for a different one when the classes list a different
        // set of years.
        load(currentAcademicYear())
        // Reload the plan for the selected year whenever fee structures change.
        viewModelScope.launch {
            // Reads the selected year each time an event arrives, so a reload always uses the year
            // showing at that moment, not the one at startup.
            dataChanges.feeStructuresChanged.collect { reloadPlan(currentState.academicYear) }
        }
    }

    override fun onIntent(intent: PublishInvoicesIntent) = when (intent) {
        is PublishInvoicesIntent.AcademicYearChanged -> {
            // Clears the preview because a preview built for the old year no longer matches the
            // form.
            setState {
                copy(
                    academicYear = intent.value, formError = null, preview = null,
                )
            }
            reloadPlan(intent.value)
        }

        is PublishInvoicesIntent.FrequencyChanged ->
            setState { copy(billingFrequency = intent.value, frequencyError = null, formError = null, preview = null) }

        is PublishInvoicesIntent.PeriodLabelChanged -> setState {
            // The start date follows the label while it is blank or was last filled in from the
            // label. Once the user types a start date, PeriodStartChanged turns the flag off and
            // later label edits leave the start alone. If the label gives no date, the start is
            // set to empty and the flag goes off, so the next label edit tries again.
            val syncStart = periodStart.isBlank() || periodStartFromLabel
            val derived = if (syncStart) monthStartFromLabel(intent.value) else null
            copy(
                periodLabel = intent.value,
                periodStart = if (syncStart) derived.orEmpty() else periodStart,
                periodStartFromLabel = syncStart && derived != null,
                periodStartError = if (derived != null) null else periodStartError,
                periodLabelError = null, formError = null, preview = null,
            )
        }

        is PublishInvoicesIntent.PeriodStartChanged ->
            setState {
                copy(
                    periodStart = intent.value, periodStartFromLabel = false, periodStartError = null,
                    formError = null, preview = null,
                )
            }

        is PublishInvoicesIntent.PeriodEndChanged ->
            setState { copy(periodEnd = intent.value, formError = null, preview = null) }
        // Preview and publish each run validated() first, so neither makes a request while a
        // required field is missing.
        PublishInvoicesIntent.PreviewClicked -> preview()
        PublishInvoicesIntent.BackToForm -> setState { copy(preview = null) }
        PublishInvoicesIntent.PublishConfirmed -> publish()
        // Starts a new run but keeps the year, billing cycle, plan and year list.
        PublishInvoicesIntent.RunAnother ->
            setState {
                copy(
                    result = null, preview = null, isNotifying = false, notifyResult = null, formError = null,
                    periodLabel = "", periodStart = "", periodStartFromLabel = false, periodStartError = null,
                    periodEnd = "",
                )
            }
        PublishInvoicesIntent.NotifyParents -> notifyParents()
        is PublishInvoicesIntent.PrintClassBills -> printClassBills(intent.classId)
    }

    /** Fetches one class's bills as they'd print and opens them. */
    private fun printClassBills(classId: Long) {
        // Printing needs a published run, allows only one class at a time, and the class must be
        // in that run.
        val run = currentState.result ?: return
        if (currentState.printingClassId != null) return
        val klass = run.classes.firstOrNull { it.classId == classId } ?: return
        setState { copy(printingClassId = classId) }
        viewModelScope.launch {
            // Uses the published run's period and year, not the form's current values.
            val result = feeRepository.classInvoicesHtml(classId, run.periodLabel, run.academicYear, campusId())
            // Clears the busy marker before the branch, so another print is allowed after either
            // outcome.
            setState { copy(printingClassId = null) }
            // On success the file name has its spaces replaced, so class "Grade 5" and period
            // "Term 1" give "bills-Grade-5-Term-1".
            when (result) {
                is AppResult.Success ->
                    sendEffect(
                        PublishInvoicesEffect.OpenDocument(
                            "bills-${klass.displayName}-${run.periodLabel}".replace(' ', '-'),
                            result.data,
                        ),
                    )
                is AppResult.Failure ->
                    sendEffect(PublishInvoicesEffect.Error(result.error.message ?: "Couldn't open the bills"))
            }
        }
    }

    /** Notifies parents about the invoices of the published run's period. */
    private fun notifyParents() {
        val run = currentState.result ?: return
        // Ignores repeat taps while a send is running; dryRun = false means the notifications are
        // really sent.
        if (currentState.isNotifying) return
        setState { copy(isNotifying = true, notifyResult = null) }
        viewModelScope.launch {
            val outcome = notificationRepository
                .notifyInvoices(run.academicYear, run.periodLabel, campusId(), dryRun = false)
            // Both outcomes end the busy state and put a summary or the error text into
            // notifyResult.
            when (outcome) {
                is AppResult.Success ->
                    setState { copy(isNotifying = false, notifyResult = outcome.data.summarize()) }
                is AppResult.Failure ->
                    setState { copy(isNotifying = false, notifyResult = outcome.error.message) }
            }
        }
    }

    /**
     * Only super admins are limited to the active campus; for other users null is passed.
     */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun load(year: String) {
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // The year list comes from the academicYear of each listed class, with duplicates
            // removed, sorted newest first. A failed request gives an empty list.
            val yearsResult = classRepository.list(null, campusId())
            val years = (yearsResult as? AppResult.Success)?.data?.items
                ?.map { it.academicYear }?.distinct()?.sortedDescending()
                ?: emptyList()
            // Keeps the requested year if it is in the list or the list is empty; otherwise it
            // uses the first entry, which is the largest after the descending sort.
            val chosenYear = if (years.contains(year) || years.isEmpty()) year else years.first()
            when (val planResult = feeRepository.plan(chosenYear, campusId())) {
                is AppResult.Success -> {
                    val plan = planResult.data
                    setState {
                        copy(
                            isLoading = false,
                            academicYear = chosenYear,
                            availableYears = years.ifEmpty { listOf(chosenYear) },
                            plan = plan,
                            billingFrequency = defaultFrequency(plan),
                        )
                    }
                }
                is AppResult.Failure ->
                    setState { copy(isLoading = false, loadError = planResult.error.message) }
            }
        }
    }

    /** Re-fetches the plan for [year], keeping the form fields. */
    private fun reloadPlan(year: String) {
        // A blank year has no plan to fetch.
        if (year.isBlank()) return
        viewModelScope.launch {
            val result = feeRepository.plan(year, campusId())
            // A year that moved while this was in flight makes the plan stale.
            if (year != currentState.academicYear) return@launch
            if (result is AppResult.Success) {
                val plan = result.data
                // The current cycle stays if any head in any class uses it. Otherwise the default
                // is picked again, which may be null when the plan has no heads.
                setState {
                    copy(
                        plan = plan,
                        // Keep a still-valid frequency choice; else re-default.
                        billingFrequency = if (plan.classes.flatMap { it.heads }.any { it.billingFrequency == billingFrequency }) billingFrequency
                                           else defaultFrequency(plan),
                    )
                }
            } else if (result is AppResult.Failure) {
                // On failure the old plan stays and the error shows as a form message.
                setState { copy(formError = result.error.message) }
            }
        }
    }

    /**
     * Picks the billing cycle of the first recurring head, going through classes and then heads in
     * order. If every head is one-time, it uses the first head's cycle. With no heads it returns
     * null, and validated() then asks the user to choose.
     */
    private fun defaultFrequency(plan: FeePlan): BillingFrequency? =
        plan.classes.flatMap { it.heads }.firstOrNull { !it.isOneTime }?.billingFrequency
            ?: plan.classes.flatMap { it.heads }.firstOrNull()?.billingFrequency

    /** Validates the form into a [PublishRun]; sets actionable field errors and returns null if invalid. */
    private fun validated(): PublishRun? {
        // Works from one snapshot, so every check sees the same values.
        val s = currentState
        val labelError = if (s.periodLabel.isBlank()) "Period label is required" else null
        val frequencyError = if (s.billingFrequency == null) "Select a billing cycle" else null
        // Both field errors are set together and no request is made. Earlier errors stay until the
        // fields are edited.
        if (labelError != null || frequencyError != null) {
            setState { copy(periodLabelError = labelError, frequencyError = frequencyError) }
            return null
        }
        // Trims every text field and turns a blank start or end into null. The null check above
        // makes the !! on billingFrequency hold.
        return PublishRun(
            academicYear = s.academicYear.trim(),
            periodLabel = s.periodLabel.trim(),
            billingFrequency = s.billingFrequency!!,
            periodStart = s.periodStart.trim().ifBlank { null },
            periodEnd = s.periodEnd.trim().ifBlank { null },
        )
    }

    private fun preview() {
        val run = validated() ?: return
        // A second tap while a preview is loading does nothing.
        if (currentState.isPreviewing) return
        setState { copy(isPreviewing = true, formError = null) }
        viewModelScope.launch {
            when (val result = feeRepository.previewInvoices(run, campusId())) {
                is AppResult.Success -> {
                    val sheet = result.data
                    // The preview stays until a form edit or BackToForm clears it.
                    setState { copy(isPreviewing = false, preview = sheet) }
                }
                is AppResult.Failure -> handleError(result.error, submitting = false)
            }
        }
    }

    private fun publish() {
        val run = validated() ?: return
        // Repeat confirmations are ignored while a publish is in progress.
        if (currentState.isPublishing) return
        setState { copy(isPublishing = true, formError = null) }
        viewModelScope.launch {
            when (val outcome = feeRepository.publishInvoices(run, campusId())) {
                is AppResult.Success -> {
                    val result = outcome.data
                    // Invoice balances moved; tell student and class screens to refresh.
                    setState { copy(isPublishing = false, result = result, preview = null) }
                    // Other screens are told to refresh only after the result is stored.
                    dataChanges.notifyStudentsChanged()
                    dataChanges.notifyClassesChanged()
                    // Published is sent last, after state and change notices.
                    sendEffect(PublishInvoicesEffect.Published)
                }
                is AppResult.Failure -> handleError(outcome.error, submitting = true)
            }
        }
    }

    private fun handleError(error: DomainError, submitting: Boolean) {
        if (error is DomainError.Validation) {
            setState {
                // The form message is the first field error that has no field on the form, shown
                // as "key: value"; for example periodEnd gives "periodEnd: must follow start".
                // With no field errors the general message is used. If every field error belongs
                // to a form field, the form message is null.
                val fieldMessage = error.fieldErrors.entries
                    .firstOrNull { it.key !in setOf("periodLabel", "billingFrequency", "periodStart") }
                    ?.let { "${it.key}: ${it.value}" }
                    ?: error.message.takeIf { error.fieldErrors.isEmpty() }
                // A server error for a field replaces the local one, and an absent key keeps what
                // was already there.
                copy(
                    isPublishing = false, isPreviewing = false,
                    periodLabelError = error.fieldErrors["periodLabel"] ?: periodLabelError,
                    frequencyError = error.fieldErrors["billingFrequency"] ?: frequencyError,
                    periodStartError = error.fieldErrors["periodStart"] ?: periodStartError,
                    formError = fieldMessage,
                    // A failed publish drops the preview; a failed preview keeps the current one.
                    preview = if (submitting) null else preview,
                )
            }
        } else {
            // Non-validation errors show only as the form message; field errors stay as they are.
            setState {
                copy(
                    isPublishing = false, isPreviewing = false, formError = error.message,
                    preview = if (submitting) null else preview,
                )
            }
        }
    }
}
