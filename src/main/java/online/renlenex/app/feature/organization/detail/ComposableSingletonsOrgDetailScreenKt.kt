package online.renlenex.app.feature.organization.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The backtick names, with their dollar signs and digits, break the naming rule that this
 * suppression turns off.
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsOrgDetailScreenKt {
    /**
     * The key matches the number in the property name, with an underscore for a minus sign:
     * `lambda$_1056544351` uses -1056544351. Keys must stay distinct between lambdas.
     */
    internal val `lambda$784149070`: ComposableLambda =
        composableLambdaInstance(
            784149070,
            false,
            @Composable { Icon(Icons.Outlined.Edit, "Edit organization profile") },
        )

    /**
     * The tint is read from MaterialTheme when composed, so it follows the active color scheme.
     */
    internal val `lambda$1480151276`: ComposableLambda =
        composableLambdaInstance(
            1480151276,
            false,
            @Composable { Icon(Icons.Outlined.Edit, "Edit organization profile", tint = MaterialTheme.colorScheme.onSurfaceVariant) },
        )

    internal val `lambda$_1056544351`: ComposableLambda =
        composableLambdaInstance(
            -1056544351,
            false,
            @Composable {
                // The sample state is built again on every composition of this lambda. All
                // callbacks below do nothing, so taps have no effect.
                val state = sampleOrgState()
                OrgDetailContent(
                    state = state,
                    onIntent = {},
                    onBack = { /* no-op */ },
                    onEdit = { /* no-op */ },
                )
            },
        )

    internal val `lambda$_254510002`: ComposableLambda =
        composableLambdaInstance(
            -254510002,
            false,
            @Composable {
                val state = sampleOrgState()
                OrgDetailContent(
                    state = state,
                    onIntent = {},
                    onBack = { /* no-op */ },
                    onEdit = { /* no-op */ },
                )
            },
        )

    internal val `lambda$_2001417141`: ComposableLambda =
        composableLambdaInstance(
            -2001417141,
            false,
            @Composable {
                val state = sampleOrgState()
                OrgDetailContent(
                    state = state,
                    onIntent = {},
                    onBack = { /* no-op */ },
                    onEdit = { /* no-op */ },
                )
            },
        )
}
