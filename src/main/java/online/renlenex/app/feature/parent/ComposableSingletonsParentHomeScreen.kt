/*
 * Holds composable lambdas for ParentHomeScreen and its previews as top-level vals, so each is
 * built once rather than again on every recomposition. Two are ColumnScope content blocks: a
 * locked final-result row and a short text shown when the school has sent nothing. The rest render
 * ParentHomeScreen from previewState, either unchanged or from a copy that selects child 2 and
 * fills in fees and attendance. Each Surface variant wraps one of those previews in a Surface
 * painted with the theme background colour.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ChildAttendance
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppNavRowContent

/** Stable composable singletons for [ParentHomeScreen]'s extracted lambdas (no new instance per recomposition). */
internal val finalResultRow: @Composable ColumnScope.() -> Unit = {
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The Row supplies padding and 12dp spacing, and AppNavRowContent fills it with the lock
        // icon, navy tint and text, with chevron set to false.
        AppNavRowContent(
            icon = Icons.Outlined.Lock,
            tint = MaterialTheme.extendedColors.tints.navy,
            title = "Final result",
            subtitle = "Shows once every exam of the year is published",
            chevron = false,
        )
    }
}
internal val emptyFeesText: @Composable ColumnScope.() -> Unit = {
    Text(
        "Nothing from the school yet.", Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
    )
}

internal val parentPreview: @Composable () -> Unit = {
    ParentHomeScreen(previewState, {})
}
internal val parentPreviewSurface: @Composable () -> Unit =
    @Composable {
        Surface(color = MaterialTheme.colorScheme.background) { parentPreview() }
    }

/**
 * copy keeps every other field of previewState, and selectedChildId, fees and attendance all use
 * id 2, so the loaded data matches the selected child.
 */
internal val parentPreviewWithFees: @Composable () -> Unit = {
    val loaded = previewState.copy(
        selectedChildId = 2,
        fees = ChildFees(2, "0.00", false, null, 0),
        attendance = ChildAttendance(2, "2026-08-01", "2026-08-23", 24, 0, 0, 100, emptyList()),
    )
    ParentHomeScreen(loaded, {})
}
internal val parentPreviewWithFeesSurface: @Composable () -> Unit =
    @Composable {
        Surface(color = MaterialTheme.colorScheme.background) { parentPreviewWithFees() }
    }

/**
 * Renders the same unmodified previewState with an empty callback, exactly as parentPreview does.
 */
internal val parentPreviewDefault: @Composable () -> Unit = {
    ParentHomeScreen(previewState, {})
}
internal val parentPreviewDefaultSurface: @Composable () -> Unit =
    @Composable {
        Surface(color = MaterialTheme.colorScheme.background) { parentPreviewDefault() }
    }
