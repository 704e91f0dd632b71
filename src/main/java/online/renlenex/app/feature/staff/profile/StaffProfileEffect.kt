package online.renlenex.app.feature.staff.profile

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-shot [UiEffect]s from the profile screen. None are defined yet.
 */
sealed interface StaffProfileEffect : UiEffect
