package online.renlenex.app.feature.classes.assign

import online.renlenex.app.core.mvi.UiEffect

/**
 * One-shot effects for the Assign Student screen.
 *
 * It has no variants, so it is a plain `interface` rather than a sealed one.
 */
interface AssignStudentEffect : UiEffect
