/*
 * Declares a memberless marker interface under UiEffect for the exams feature.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

interface ExamsEffect : UiEffect
