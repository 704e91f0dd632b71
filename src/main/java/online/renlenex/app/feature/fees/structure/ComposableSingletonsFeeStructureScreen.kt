/*
 * Supplies three composable lambdas, each rendering FeeStructureContent with a fixed
 * FeeStructureState and two empty callbacks, so the screen can be drawn without live data.
 */
package online.renlenex.app.feature.fees.structure

import androidx.compose.runtime.Composable

internal object ComposableSingletonsFeeStructureScreen {

    /**
     * Uses an empty structure list with one unsaved head, whose amount is held as the text "2500".
     */
    internal val draftHeadPreview: @Composable () -> Unit = {
        FeeStructureContent(
            FeeStructureState(
                1L,
                false,
                emptyList(),
                academicYear = "2026-27",
                heads = listOf(HeadDraft(name = "Tuition", amount = "2500")),
            ),
            {},
            {},
        )
    }

    internal val structuresPreview: @Composable () -> Unit = {
        FeeStructureContent(
            FeeStructureState(1L, false, sampleStructures(), academicYear = "2027-28"),
            {},
            {},
        )
    }

    /**
     * Builds the same state as structuresPreview, so both render identically.
     */
    internal val secondStructuresPreview: @Composable () -> Unit = {
        FeeStructureContent(
            FeeStructureState(1L, false, sampleStructures(), academicYear = "2027-28"),
            {},
            {},
        )
    }
}
