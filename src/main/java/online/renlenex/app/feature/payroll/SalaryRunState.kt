/*
 * Holds the immutable screen state for one salary run: the loaded run, permissions, in-flight
 * action flags, confirmation dialogs and optional line and payment drafts. The computed properties
 * derive line lists and counts from the run on every access, so nothing derived is stored
 * separately.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.SalaryRun
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.model.SalaryRunSummary

data class SalaryRunState(
    val runId: Long,
    val loading: Boolean = true,
    val run: SalaryRun? = null,
    val errorMessage: String? = null,
    val canManage: Boolean = false,
    val canPay: Boolean = false,
    val filter: PayFilter = PayFilter.NOT_PAID,
    val editor: LineDraft? = null,
    val refreshing: Boolean = false,
    val finalizing: Boolean = false,
    val reopening: Boolean = false,
    val deleting: Boolean = false,
    val confirmFinalize: Boolean = false,
    val confirmReopen: Boolean = false,
    val confirmDelete: Boolean = false,
    val printing: Boolean = false,
    val payment: PaymentDraft? = null,
) : UiState {
    val summary: SalaryRunSummary? get() = run?.summary
    /**
     * With no run loaded this reports true, so the empty line list is shown the draft way.
     */
    val isDraft: Boolean get() = run?.summary?.isDraft ?: true
    val lines: List<SalaryRunLine> get() = run?.lines ?: emptyList()

    val visibleLines: List<SalaryRunLine>
        get() {
            val all = lines
            // A draft lists every line with excluded ones last; a finalized run is
            // narrowed by the selected pay filter.
            if (isDraft) return all.sortedBy { it.excluded }
            return when (filter) {
                PayFilter.NOT_PAID -> all.filter { !it.excluded && it.payment == null }
                PayFilter.PAID -> all.filter { it.payment != null }
                // Booleans sort false first, giving included unpaid lines, then included paid
                // lines, then excluded lines.
                PayFilter.ALL -> all.sortedWith(compareBy({ it.excluded }, { it.payment != null }))
            }
        }

    /**
     * Same rule as the NOT_PAID filter, but applied whether or not the run is a draft.
     */
    val unpaidLines: List<SalaryRunLine> get() = lines.filter { !it.excluded && it.payment == null }
    val paidCount: Int get() = lines.count { it.payment != null }
    /**
     * Paid lines count here too, because only exclusion removes a line.
     */
    val payableCount: Int get() = lines.count { !it.excluded }

    val negativeLines: List<SalaryRunLine> get() = lines.filter { it.isNegative }
    val statusWord: String get() = if (isDraft) "Draft" else "Finalized"
}
