package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-off requests to the sheet, kept apart from the state it renders.
 */
sealed interface MarksEntryEffect : UiEffect {
    /** Ask the sheet to scroll to [index]. */
    data class ScrollTo(val index: Int) : MarksEntryEffect
}
