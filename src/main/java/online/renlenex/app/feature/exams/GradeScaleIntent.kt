/*
 * Lists every intent the grade scale screen can raise: loading, choosing a usage, toggling and
 * changing per-class overrides, and editing bands in the scale builder.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiIntent

sealed interface GradeScaleIntent : UiIntent {
    data object Load : GradeScaleIntent
    data class UsageSelected(val usage: String) : GradeScaleIntent
    data object ToggleOverrides : GradeScaleIntent
    data class OverrideChanged(val classId: Long, val scaleId: Long?) : GradeScaleIntent

    // Builder
    data class PresetSelected(val key: String) : GradeScaleIntent
    data object Customise : GradeScaleIntent
    /**
     * Band edits carry the band's index and the raw typed text as a String, not a parsed number.
     */
    data class GradeChanged(val index: Int, val value: String) : GradeScaleIntent
    data class FromChanged(val index: Int, val value: String) : GradeScaleIntent
    data class RemoveBand(val index: Int) : GradeScaleIntent
    data object AddBand : GradeScaleIntent
    data object Save : GradeScaleIntent
}
