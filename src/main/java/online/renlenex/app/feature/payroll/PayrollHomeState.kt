package online.renlenex.app.feature.payroll

import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.PayrollOverview
import online.renlenex.app.domain.model.SalaryComponent
import online.renlenex.app.domain.model.SalaryKind
import online.renlenex.app.domain.model.SalaryRunSummary
import online.renlenex.app.domain.model.monthLabel

/**
 * State of the payroll home screen: the salary runs, the next month to work on, and the
 * sheets/dialogs for picking a month, listing staff without a salary and managing components.
 */
data class PayrollHomeState(
    val loading: Boolean = true,
    val overview: PayrollOverview? = null,
    val runs: List<SalaryRunSummary> = emptyList(),
    val errorMessage: String? = null,
    val canManage: Boolean = false,
    //  Device-local today, the anchor for the month calculations below.
    val today: LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault()),
    val preparing: Boolean = false,
    // ── Dialogs / sheets ──
    val pickMonthOpen: Boolean = false,
    val missingOpen: Boolean = false,
    val componentsOpen: Boolean = false,
    val components: List<SalaryComponent> = emptyList(),
    val componentsLoading: Boolean = false,
    val newComponentName: String = "",
    val newComponentKind: SalaryKind = SalaryKind.EARNING,
    val componentError: String? = null,
    val componentBusy: Boolean = false,
) : UiState {

    /**
     * Rebuilt on every access, so it always follows the current runs.
     */
    private val prepared get() = runs.map { it.month }.toSet()

    /**
     * The single month to surface next: the month after the latest prepared one, or the month
     * before the device's current one if nothing is prepared yet. Null when that month lies
     * after the current one or is already prepared.
     */
    val nextMonth: String?
        get() {
            val current = ym(today.year, today.monthNumber)
            // Because every month is zero-padded "YYYY-MM", the string maximum is also the latest
            // month.
            val latest = runs.maxOfOrNull { it.month }
            val next = if (latest == null) previous(current) else following(latest)
            // Comparing as strings orders months by time, so a month after the current one is
            // never offered.
            return if (next <= current && next !in prepared) next else null
        }

    /**
     * Months the user may PREPARE by hand: the device's current month and the eleven before it,
     * where not yet prepared. Future months stay locked.
     */
    val preparableMonths: List<String>
        get() = buildList {
            var m = ym(today.year, today.monthNumber)
            // Newest first. On 2024-05 this covers 2024-05 back to 2023-06.
            repeat(12) {
                if (m !in prepared) add(m)
                m = previous(m)
            }
        }

    /** Human summary of how many active staff have a salary set. */
    val structuresSummary: String
        get() {
            val o = overview ?: return "Loading…"
            // Without this, an overview with no staff would read "All 0 staff have a salary set".
            if (o.activeStaff == 0) return "No active staff yet"
            val missing = o.activeStaff - o.staffWithSalary
            return when (missing) {
                0 -> "All ${o.activeStaff} staff have a salary set"
                else -> "${o.staffWithSalary} of ${o.activeStaff} staff set up · $missing ${if (missing == 1) "has" else "have"} no salary yet"
            }
        }

    /** First prepared-but-unpaid run in [runs]. */
    val lastUnpaid: SalaryRunSummary?
        get() = runs.firstOrNull { !it.isDraft && it.unpaidCount > 0 }

    companion object {
        /**
         * Padding keeps string order matching calendar order, for example ym(2024, 3) = "2024-03".
         */
        fun ym(year: Int, month: Int): String = "$year-${month.toString().padStart(2, '0')}"

        fun previous(m: String): String {
            // Expects "YYYY-MM". Any other shape throws while parsing.
            val (y, mo) = m.split('-').map { it.toInt() }
            // January wraps to December of the year before: previous("2024-01") = "2023-12".
            return if (mo == 1) ym(y - 1, 12) else ym(y, mo - 1)
        }

        fun following(m: String): String {
            val (y, mo) = m.split('-').map { it.toInt() }
            // December wraps to January of the next year: following("2024-12") = "2025-01".
            return if (mo == 12) ym(y + 1, 1) else ym(y, mo + 1)
        }

        fun label(m: String): String = monthLabel(m)
    }
}
