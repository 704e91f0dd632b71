package online.renlenex.app.feature.dashboard

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.CoverNeeded
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Fixed composable lambdas, each held once so the same instance is passed on every read. All but
 * one draw AbsentStaffSheetContent with a no-op callback and canned state (loading, empty, sample
 * staff, or sample staff with two covers), so the sheet renders without live data. The remaining
 * one is the placeholder summary line drawn as shimmer text.
 */
internal object AbsentStaffSheetSingletons {

    // AbsentStaffSheet.kt:251
    internal val `lambda$-2070613264`: @Composable () -> Unit = {
        val marked = previewAbsentStaff().copy(
            cover = mapOf(
                1L to CoverNeeded(11L, 1L, "Asha Verma", "ABSENT", 4, 2),
                2L to CoverNeeded(12L, 2L, "Meera Gill", "ON_LEAVE", 3, 3),
            ),
        )
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(marked, noop)
    }

    // AbsentStaffSheet.kt:236
    internal val `lambda$1711795867`: @Composable () -> Unit = {
        val idle = AbsentStaffSheet(isLoading = true)
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(idle, noop)
    }

    // AbsentStaffSheet.kt:267
    internal val `lambda$1910446362`: @Composable () -> Unit = {
        val preview = previewAbsentStaff()
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(preview, noop)
    }

    // AbsentStaffSheet.kt:224
    internal val `lambda$-1006464131`: @Composable () -> Unit = {
        val preview = previewAbsentStaff()
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(preview, noop)
    }

    // AbsentStaffSheet.kt:243
    internal val `lambda$-281845460`: @Composable () -> Unit = {
        val idle = AbsentStaffSheet(isLoading = false)
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(idle, noop)
    }

    // AbsentStaffSheet.kt:93
    internal val `lambda$1222304404`: @Composable () -> Unit = {
        AppShimmerText(
            "2 absent \u00b7 1 on leave \u00b7 1 not marked",
            MaterialTheme.typography.bodyMedium,
        )
    }

    // AbsentStaffSheet.kt:230
    internal val `lambda$366618899`: @Composable () -> Unit = {
        val preview = previewAbsentStaff()
        val noop: () -> Unit = {}
        AbsentStaffSheetContent(preview, noop)
    }
}
