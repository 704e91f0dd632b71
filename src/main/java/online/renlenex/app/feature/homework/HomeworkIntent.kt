/*
 * Lists the actions the homework screen can send as one sealed set of UiIntent cases, so a `when`
 * over them can be checked for exhaustiveness; they cover day and class navigation, the post
 * editor's fields and photos, deletion, a photo viewer and error dismissal.
 */
package online.renlenex.app.feature.homework

import kotlinx.datetime.LocalDate
import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.Homework

sealed interface HomeworkIntent : UiIntent {
    data class SelectDay(val day: LocalDate) : HomeworkIntent
    data class ShiftDays(val by: Int) : HomeworkIntent
    data class SelectClass(val classId: Long) : HomeworkIntent

    /** Open a compose sheet, optionally targeted at a class/subject. */
    data class NewPost(val classId: Long? = null, val subjectId: Long? = null) : HomeworkIntent

    /** Open a pre-filled sheet in edit mode. */
    data class Edit(val homework: Homework) : HomeworkIntent

    data class ToggleClass(val classId: Long) : HomeworkIntent
    data class PickSubject(val subjectId: Long) : HomeworkIntent
    data class Body(val value: String) : HomeworkIntent
    data class Due(val choice: DueChoice) : HomeworkIntent
    /**
     * These dates arrive as plain strings rather than LocalDate, so whoever handles them must
     * parse them.
     */
    data class DueDate(val value: String) : HomeworkIntent
    data class AssignedOn(val value: String) : HomeworkIntent
    /**
     * Because bytes is an array, the generated equals and hashCode compare it by reference, not
     * content.
     */
    data class AddPhoto(val bytes: ByteArray) : HomeworkIntent
    data class RemovePhoto(val key: Int) : HomeworkIntent
    data object Submit : HomeworkIntent
    /**
     * Deletion is split into ask, cancel and confirm steps rather than one intent.
     */
    data object AskDelete : HomeworkIntent
    data object CancelDelete : HomeworkIntent
    data object ConfirmDelete : HomeworkIntent
    data object CloseEditor : HomeworkIntent
    data class OpenPhotos(val urls: List<String>, val index: Int, val title: String) : HomeworkIntent
    data object ClosePhotos : HomeworkIntent
    data object Refresh : HomeworkIntent
    data object DismissError : HomeworkIntent
}
