package online.renlenex.app.feature.classes

import online.renlenex.app.core.mvi.UiEffect

// UI effects for the classes feature.
sealed interface ClassListEffect : UiEffect
