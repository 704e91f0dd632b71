/*
 * Acts as a flow collector that hands each Saved effect's message to the given callback.
 */
package online.renlenex.app.feature.payroll

import kotlinx.coroutines.flow.FlowCollector

internal class StaffSalaryMessageCollector(
    private val onMessage: (String) -> Unit,
) : FlowCollector<StaffSalaryEffect> {
    /**
     * A new effect subtype will not compile until this `when` handles it.
     */
    override suspend fun emit(value: StaffSalaryEffect) = when (value) {
        is StaffSalaryEffect.Saved -> onMessage(value.message)
    }
}
