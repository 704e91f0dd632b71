/*
 * Sealed marker for report card screen effects; it declares no members.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

sealed interface ReportCardEffect : UiEffect
