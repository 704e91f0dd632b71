package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.theme.BadgeTints

// Content of the flat card in the documents tab: the staff ID card row.
@Composable
private fun ColumnScope.DocsTabCard(
    badgeTints: BadgeTints,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    Box(modifier = Modifier.padding(18.dp)) {
        DetailRow(
            title = "Staff ID card",
            sub = "Photo, role and employee no.",
            body = { DocsTabIdCardContent(badgeTints = badgeTints) },
            trailing = { DocsTabIdCardTrailing(onIntent = onIntent) },
        )
    }
}


@Composable
private fun DocsTabIdCardContent(badgeTints: BadgeTints) {
    PhotoId(subtitle = "STF-2107 · Class teacher", badgeTints = badgeTints)
}


/**
 * Declared on RowScope, so it can only be called where a row receiver is in scope, such as
 * DetailRow's trailing slot.
 */
@Composable
private fun RowScope.DocsTabIdCardTrailing(onIntent: (StaffDetailIntent) -> Unit) {
    // Tapping only sends PrintIdCardTapped through onIntent. Any printing is left to whatever
    // handles the intent.
    LkIconButton(
        icon = Icons.Default.Print,
        contentDescription = "Print staff ID card",
        variant = IconButtonVariant.Filled,
        onClick = { onIntent(StaffDetailIntent.PrintIdCardTapped) },
    )
}
