/*
 * Keeps composable lambdas as single shared instances that callers reuse instead of building a new
 * lambda on each call. Two draw the edit icon, and the second is tinted with the theme's
 * onSurfaceVariant colour. Three build a sample organization state and render OrgDetailContent
 * with callbacks that do nothing.
 */
package online.renlenex.app.feature.organization.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each val is created once, on first access to the object, and is then shared by every caller.
 */
internal object ComposableSingletonsOrgDetailScreenKt {
    /**
     * Each key is the hash the compiler gave its lambda: orgDetailPreview uses -1056544351. Keys
     * must stay distinct between lambdas.
     */
    internal val editIcon: ComposableLambda =
        composableLambdaInstance(
            784149070,
            false,
            @Composable { Icon(Icons.Outlined.Edit, "Edit organization profile") },
        )

    /**
     * It has the same content description as editIcon, so accessibility services announce both the
     * same way; only the tint differs.
     */
    internal val mutedEditIcon: ComposableLambda =
        composableLambdaInstance(
            1480151276,
            false,
            @Composable { Icon(Icons.Outlined.Edit, "Edit organization profile", tint = MaterialTheme.colorScheme.onSurfaceVariant) },
        )

    internal val orgDetailPreview: ComposableLambda =
        composableLambdaInstance(
            -1056544351,
            false,
            @Composable {
                // The sample state is built inside the lambda, so each run of this preview gets
                // its own state rather than one shared with the other previews.
                val state = sampleOrgState()
                OrgDetailContent(
                    state = state,
                    onIntent = {},
                    onBack = { /* no-op */ },
                    onEdit = { /* no-op */ },
                )
            },
        )

    /**
     * Its body matches orgDetailPreview, and only its key differs.
     */
    internal val secondOrgDetailPreview: ComposableLambda =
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

    internal val thirdOrgDetailPreview: ComposableLambda =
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
