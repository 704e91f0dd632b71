package online.renlenex.app.feature.staff.add

import online.renlenex.app.core.mvi.UiEffect

/** One-time events from the add-staff flow. */
sealed interface AddStaffEffect : UiEffect {
    /** The staff member was created with the given [employeeNo]. */
    data class Created(val employeeNo: String) : AddStaffEffect
}
