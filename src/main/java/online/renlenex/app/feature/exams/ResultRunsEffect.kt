/*
 * Declares a marker type that extends UiEffect and has no members of its own.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

interface ResultRunsEffect : UiEffect
