/*
 * Holds composable lambdas that render the absent-staff sheet in fixed states, plus one loading
 * placeholder. Each preview calls AbsentStaffSheetContent with a no-op callback and one of these:
 * a loading sheet, an empty sheet that is not loading, the sample from previewAbsentStaff, or a
 * copy of that sample whose cover map holds two CoverNeeded entries keyed 1 and 2. The shimmer
 * lambda draws a fixed summary line in bodyMedium style.
 */
package online.renlenex.app.feature.dashboard

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Each lambda is a property of this object, so it is built once when the object is initialized and
 * then reused. The three sample previews render identical content.
 */
internal object AbsentStaffSheetSingletons {

    // AbsentStaffSheet.kt:251
    internal val withCoverPreview: @Composable () -> Unit = {
        val marked = previewAbsentStaff().copy(
            cover = mapOf(
                1L to CoverNeeded(11L, 1L, "Asha Verma", "ABSENT", 4, 2),
                2L to CoverNeeded(12L, 2L, "Meera Gill", "ON_LEAVE", 3, 3),
            ),
        )
        AbsentStaffSheetContent(marked, {})
    }

    // AbsentStaffSheet.kt:236
    internal val loadingPreview: @Composable () -> Unit = {
        AbsentStaffSheetContent(AbsentStaffSheet(isLoading = true), {})
    }

    // AbsentStaffSheet.kt:267
    internal val thirdSamplePreview: @Composable () -> Unit = {
        AbsentStaffSheetContent(previewAbsentStaff(), {})
    }

    // AbsentStaffSheet.kt:224
    internal val samplePreview: @Composable () -> Unit = {
        AbsentStaffSheetContent(previewAbsentStaff(), {})
    }

    // AbsentStaffSheet.kt:243
    internal val emptyPreview: @Composable () -> Unit = {
        AbsentStaffSheetContent(AbsentStaffSheet(isLoading = false), {})
    }

    // AbsentStaffSheet.kt:93
    internal val summaryShimmerText: @Composable () -> Unit = {
        AppShimmerText(
            "2 absent \u00b7 1 on leave \u00b7 1 not marked",
            MaterialTheme.typography.bodyMedium,
        )
    }

    // AbsentStaffSheet.kt:230
    internal val secondSamplePreview: @Composable () -> Unit = {
        AbsentStaffSheetContent(previewAbsentStaff(), {})
    }
}
