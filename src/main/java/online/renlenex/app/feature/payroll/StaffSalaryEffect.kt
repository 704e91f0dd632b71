package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiEffect

/**
 * Sealed, so a when over it needs no else branch.
 */
sealed interface StaffSalaryEffect : UiEffect {
    /** One-off message after a save. */
    data class Saved(val message: String) : StaffSalaryEffect
}
