package online.renlenex.app.feature.fees.invoices

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.SchoolClass

/** Invoice list, filterable by class, period and status. */
data class InvoiceListState(
    val loading: Boolean = true,
    val invoices: List<Invoice> = emptyList(),
    val total: Long = 0,

    val classes: List<SchoolClass> = emptyList(),
    val classId: Long? = null,
    /** Bill periods available to filter by. */
    val periods: List<String> = emptyList(),
    val period: String? = null,
    val status: InvoiceStatus? = null,

    /** A class bundle is being printed. */
    val printing: Boolean = false,

    /** Withdraw-run state. */
    val canCancelRun: Boolean = false,
    val withdrawnBills: Int = 0,
    val withdrawPreview: CancelledRun? = null,
    val withdrawLoading: Boolean = false,
    val withdrawing: Boolean = false,
    val withdrawReason: String = DEFAULT_WITHDRAW_REASON,

    val errorMessage: String? = null,
) : UiState {

    /**
     * Stays false while loading, so an empty list is reported only after a load has finished.
     */
    val isEmpty: Boolean get() = !loading && invoices.isEmpty()

    /**
     * Only class and status count as filters, so a selected period alone leaves this false.
     */
    val isFiltered: Boolean get() = classId != null || status != null

    /**
     * Shows "All classes" when no class is selected and also when the selected id is not among the
     * loaded classes.
     */
    val classLabel: String get() = classes.firstOrNull { it.id == classId }?.label ?: "All classes"

    val periodLabel: String get() = period ?: "All periods"

    val statusLabel: String get() = status?.label ?: "All"

    /** Sums across the loaded invoices; unparsable amounts count as zero. */
    val billedTotal: Double get() = invoices.sumOf { it.totalAmount.toDoubleOrNull() ?: 0.0 }

    /**
     * Follows the billedTotal rule, so outstanding values "12.50" and "n/a" sum to 12.5.
     */
    val outstandingTotal: Double get() = invoices.sumOf { it.outstanding.toDoubleOrNull() ?: 0.0 }

    /** A class bundle needs a class, a period and at least one invoice. */
    val canPrintClass: Boolean get() = classId != null && period != null && invoices.isNotEmpty()

    /** A class's outstanding-dues register needs only a class. */
    val canPrintClassDues: Boolean get() = classId != null

    /** Withdrawing needs permission, a selected period and no load in flight. */
    val canWithdrawRun: Boolean get() = canCancelRun && period != null && !loading

    companion object {
        const val DEFAULT_WITHDRAW_REASON = "duplicate run"
    }
}
