/*
 * Hands the employee number of each collected Created effect to onCreated, one call per emission,
 * in the order the flow emits them.
 */
package online.renlenex.app.feature.staff.add

import kotlinx.coroutines.flow.FlowCollector

internal class AddStaffCreatedCollector(
    private val onCreated: (employeeNo: String) -> Unit,
) : FlowCollector<AddStaffEffect> {
    override suspend fun emit(value: AddStaffEffect) {
        when (value) {
            is AddStaffEffect.Created -> onCreated(value.employeeNo)
        }
    }
}
