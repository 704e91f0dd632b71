/*
 * Defines the user actions of the add-staff form: one intent per edited field carrying its new
 * value, one with a picked photo's bytes, and a payload-free Submit.
 */
package online.renlenex.app.feature.staff.add

import online.renlenex.app.core.mvi.UiIntent

sealed interface AddStaffIntent : UiIntent {
    /**
     * The generated equals compares the ByteArray by reference, so two PhotoPicked intents holding
     * identical bytes are not equal.
     */
    data class PhotoPicked(val bytes: ByteArray) : AddStaffIntent
    data class FirstNameChanged(val value: String) : AddStaffIntent
    data class LastNameChanged(val value: String) : AddStaffIntent
    data class PhoneChanged(val value: String) : AddStaffIntent
    data class EmailChanged(val value: String) : AddStaffIntent
    data class DobChanged(val value: String) : AddStaffIntent
    /**
     * Gender is nullable, so this intent can carry no selection at all.
     */
    data class GenderChanged(val value: String?) : AddStaffIntent
    data class AddressChanged(val value: String) : AddStaffIntent
    data class FatherOrHusbandNameChanged(val value: String) : AddStaffIntent
    data class DesignationChanged(val value: String) : AddStaffIntent
    data class JoiningDateChanged(val value: String) : AddStaffIntent
    data class QualificationsChanged(val value: String) : AddStaffIntent
    data class ExperienceChanged(val value: String) : AddStaffIntent
    data class MonthlySalaryChanged(val value: String) : AddStaffIntent
    data class SubjectsChanged(val value: String) : AddStaffIntent
    data object Submit : AddStaffIntent
}
