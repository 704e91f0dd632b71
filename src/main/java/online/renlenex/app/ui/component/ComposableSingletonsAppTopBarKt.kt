/*
 * Holds composable lambdas as single shared values, so each is built once and can be passed
 * wherever a composable slot is expected: two AppTopBar bars with fixed titles, a back-arrow icon
 * with a spoken description, and two empty row slots.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAppTopBarKt {
    internal val branchDetailsTopBar: @Composable () -> Unit = {
        AppTopBar(title = "Branch details", onBack = {})
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}

    internal val selectBranchTopBar: @Composable () -> Unit = {
        AppTopBar(title = "Select a Branch")
    }

    internal val secondEmptyRowContent: @Composable RowScope.() -> Unit = {}
}
