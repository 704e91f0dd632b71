/*
 * Defines every user action the add-student screen can send: field edits, toggles, guardian
 * linking, status changes, photo and document picks, plus payload-free reload and submit requests.
 */
package online.renlenex.app.feature.students.add

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.GuardianSearchResult

sealed interface AddStudentIntent : UiIntent {
    data class TextChanged(val field: Field, val value: String) : AddStudentIntent
    data class ClassChanged(val classId: Long?) : AddStudentIntent
    data class GenderChanged(val value: String?) : AddStudentIntent
    data class OrphanChanged(val value: Boolean) : AddStudentIntent
    data class BillAdmissionFeesChanged(val value: Boolean) : AddStudentIntent
    data class WhatsAppConsentChanged(val value: Boolean) : AddStudentIntent
    /** Picked a guardian for `relation`. */
    data class GuardianPicked(val relation: String, val guardian: GuardianSearchResult) : AddStudentIntent
    /** Cleared the guardian link for `relation`. */
    data class GuardianLinkCleared(val relation: String) : AddStudentIntent
    data class StatusChanged(val value: String) : AddStudentIntent

    /** A photo was picked. */
    data class PhotoPicked(val bytes: ByteArray) : AddStudentIntent
    /** One of the document slots was picked. */
    data class DocumentPicked(val index: Int, val bytes: ByteArray, val fileName: String?) : AddStudentIntent

    data object Reload : AddStudentIntent
    data object Submit : AddStudentIntent
}
