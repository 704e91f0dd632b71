/*
 * Lists every action the edit-staff screen can send as a UiIntent: a load request, one change
 * event per form field carrying the field's new text, a picked photo's bytes, and a submit.
 * Because the interface is sealed, a when over these intents can cover every case without an else
 * branch.
 */
package online.renlenex.app.feature.staff.edit

import online.renlenex.app.core.mvi.UiIntent

sealed interface EditStaffIntent : UiIntent {
    data object Load : EditStaffIntent
    data class FirstNameChanged(val value: String) : EditStaffIntent
    data class LastNameChanged(val value: String) : EditStaffIntent
    data class PhoneChanged(val value: String) : EditStaffIntent
    data class EmailChanged(val value: String) : EditStaffIntent
    data class DobChanged(val value: String) : EditStaffIntent
    /**
     * Gender is the only field whose value is nullable, so this change may carry null instead of
     * text.
     */
    data class GenderChanged(val value: String?) : EditStaffIntent
    data class AddressChanged(val value: String) : EditStaffIntent
    data class FatherOrHusbandNameChanged(val value: String) : EditStaffIntent
    data class DesignationChanged(val value: String) : EditStaffIntent
    data class JoiningDateChanged(val value: String) : EditStaffIntent
    data class StatusChanged(val value: String) : EditStaffIntent
    data class QualificationsChanged(val value: String) : EditStaffIntent
    data class ExperienceChanged(val value: String) : EditStaffIntent
    data class MonthlySalaryChanged(val value: String) : EditStaffIntent
    data class SubjectsChanged(val value: String) : EditStaffIntent
    /**
     * In a data class, a ByteArray property is compared by reference in equals and hashCode, so
     * two intents holding identical bytes are not equal.
     */
    data class PhotoPicked(val bytes: ByteArray) : EditStaffIntent
    data object Submit : EditStaffIntent
}
