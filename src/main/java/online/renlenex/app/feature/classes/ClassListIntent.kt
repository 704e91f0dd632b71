package online.renlenex.app.feature.classes

import online.renlenex.app.core.mvi.UiIntent

/**
 * Retry and NoTeacherToggled carry no data; SearchChanged carries the text.
 */
sealed interface ClassListIntent : UiIntent {
    data class SearchChanged(val value: String) : ClassListIntent
    data object Retry : ClassListIntent
    /** Toggle the "only classes without a class teacher" filter. */
    data object NoTeacherToggled : ClassListIntent
}
