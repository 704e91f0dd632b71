package online.renlenex.app.feature.auth.register

import online.renlenex.app.core.mvi.UiEffect

// ---- Effect ------------------------------------------------------------------------------------
sealed interface RegisterEffect : UiEffect {
    /** Registration succeeded; `schoolNamed` tells whether a school name was part of it. */
    data class Registered(val schoolNamed: Boolean) : RegisterEffect
}
