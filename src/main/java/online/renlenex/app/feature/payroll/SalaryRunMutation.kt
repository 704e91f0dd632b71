package online.renlenex.app.feature.payroll

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.SalaryRun

/**
 * Runs a whole-run call and clears its busy flag afterwards: on success
 * re-applies the returned run and notifies the Payroll data listeners, on
 * failure shows the error's message. [busy] sets or clears the call's flag.
 */
internal suspend fun SalaryRunViewModel.runMutation(
    block: suspend () -> AppResult<SalaryRun>,
    done: String,
    busy: (SalaryRunState, Boolean) -> SalaryRunState,
) {
    when (val result = block()) {
        is AppResult.Success -> {
            // The busy flag is cleared in both branches, so it is reset whichever way the result
            // comes back.
            setState { busy(it, false) }
            apply(result.data)
            dataChanges.notifyPayrollChanged()
            sendEffect(SalaryRunEffect.Message(done))
        }
        is AppResult.Failure -> {
            setState { busy(it, false) }
            // A failure with no message still shows the generic retry text.
            sendEffect(SalaryRunEffect.Message(result.error.message ?: "That didn't work. Try again."))
        }
    }
}
