package online.renlenex.app.feature.students.add

import online.renlenex.app.core.mvi.UiEffect

/**
 * Created is the only effect; no failure outcome is defined here.
 */
sealed interface AddStudentEffect : UiEffect {
    /** The student was created; carries the new row's id. */
    data class Created(val id: Long) : AddStudentEffect
}
