/*
 * Lists the actions the payroll home screen can send as a sealed hierarchy, so a `when` over them
 * can be exhaustive. Objects carry no data, while data classes carry the month, component name,
 * kind or id that an action targets.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.SalaryKind

sealed interface PayrollHomeIntent : UiIntent {
    data object Refresh : PayrollHomeIntent

    /**
     * The month is a plain String, and nothing in this type limits its format.
     */
    data class Prepare(val month: String) : PayrollHomeIntent

    data object OpenPickMonth : PayrollHomeIntent

    data object ClosePickMonth : PayrollHomeIntent

    data object ShowMissing : PayrollHomeIntent

    data object HideMissing : PayrollHomeIntent

    data object OpenComponents : PayrollHomeIntent

    data object CloseComponents : PayrollHomeIntent

    data class NewComponentName(val value: String) : PayrollHomeIntent

    data class NewComponentKind(val kind: SalaryKind) : PayrollHomeIntent

    data object AddComponent : PayrollHomeIntent

    data class SetComponentActive(val id: Long, val active: Boolean) : PayrollHomeIntent

    data class DeleteComponent(val id: Long) : PayrollHomeIntent
}
