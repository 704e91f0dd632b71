/*
 * Loads the employee's payslips into MyPayslipsState when created and on Refresh. On Open it
 * fetches one payslip's HTML and emits an OpenDocument effect, or a Message effect on failure. The
 * opening field lets only one payslip be fetched at a time.
 */
package online.renlenex.app.feature.payroll

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.MyPayslip
import online.renlenex.app.domain.repository.MeRepository

/**
 * Backs the My Payslips list. Loads the employee's payslips and hands a tapped
 * one's HTML back as a document to open.
 */
class MyPayslipsViewModel(
    private val meRepository: MeRepository,
) : MviViewModel<MyPayslipsState, MyPayslipsIntent, MyPayslipsEffect>(MyPayslipsState()) {

    init {
        reload()
    }

    override fun onIntent(intent: MyPayslipsIntent) {
        when (intent) {
            MyPayslipsIntent.Refresh -> reload()
            is MyPayslipsIntent.Open -> open(intent.payslip)
        }
    }

    fun reload() {
        // Clears any earlier error before fetching. The list from a previous load stays in place,
        // so a failed reload keeps showing it beside the error.
        setState { it.copy(loading = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = meRepository.payslips()) {
                is AppResult.Success -> setState {
                    it.copy(loading = false, payslips = result.data)
                }
                is AppResult.Failure -> setState {
                    it.copy(
                        loading = false,
                        errorMessage = result.error.message ?: "Couldn't load your payslips",
                    )
                }
            }
        }
    }

    private fun open(payslip: MyPayslip) {
        // Ignores taps while another payslip is still being fetched.
        if (currentState.opening != null) return
        // Storing the line id lets the list mark which row is opening.
        setState { it.copy(opening = payslip.lineId) }
        viewModelScope.launch {
            val result = meRepository.payslipHtml(payslip.lineId)
            // Cleared before either effect is sent, on success and failure alike, so the next Open
            // is accepted.
            setState { it.copy(opening = null) }
            when (result) {
                is AppResult.Success -> sendEffect(
                    MyPayslipsEffect.OpenDocument(
                        fileName = "payslip-${payslip.month}",
                        html = result.data,
                    ),
                )
                is AppResult.Failure -> sendEffect(
                    MyPayslipsEffect.Message(result.error.message ?: "Couldn't open the payslip"),
                )
            }
        }
    }
}
