package online.renlenex.app.feature.staff

import online.renlenex.app.core.mvi.UiEffect

/** One-shot events for the Employees screen. */
sealed interface StaffListEffect : UiEffect
