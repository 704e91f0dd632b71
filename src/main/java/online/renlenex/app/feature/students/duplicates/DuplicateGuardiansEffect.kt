package online.renlenex.app.feature.students.duplicates

import online.renlenex.app.core.mvi.UiEffect

/**
 * Carries no data; StudentsChanged is the only effect, telling observers to reload students.
 */
public sealed interface DuplicateGuardiansEffect : UiEffect {
    /** Signals that the students changed and should be reloaded. */
    public data object StudentsChanged : DuplicateGuardiansEffect
}
