package online.renlenex.app.feature.students.family

import online.renlenex.app.core.mvi.UiEffect

/**
 * Sent only after the link succeeded and students-changed listeners were notified.
 */
sealed interface LinkFamilyEffect : UiEffect {
    /** The guardian was linked to the student. */
    data object Linked : LinkFamilyEffect
}
