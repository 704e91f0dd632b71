/*
 * Groups exam detail effects under the shared UiEffect type, and declares no members of its own.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

interface ExamDetailEffect : UiEffect
