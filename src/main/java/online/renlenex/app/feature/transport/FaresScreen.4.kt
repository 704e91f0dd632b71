package online.renlenex.app.feature.transport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.moneyToPaise

// One fare band row: a marker when it differs from the saved band, its editable content,
// a lock or remove control, and any validation error.
@Composable
private fun BandRow(
    draft: BandDraft,
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Matched by id against the saved bands; null means this draft has no saved band yet.
    val was = state.bands.firstOrNull { it.id == draft.id }
    // A band not yet saved counts as changed.
    val changed = was == null ||
        draft.label.trim() != was.label ||
        moneyToPaise(draft.amount) != moneyToPaise(was.amount) ||
        draft.frequency != was.billingFrequency
    // Errors are looked up by draft.key, the same key Remove uses, not by the saved id.
    val error = state.rowErrors[draft.key]

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (changed) {
                // The 3dp marker plus the 6dp spacer add up to 9dp, the same as the 9dp spacer
                // alone, so the content starts at the same place on changed and unchanged rows.
                Box(Modifier.width(3.dp).height(28.dp).background(scheme.primary))
            }
            // Keeps the content in line whether or not the marker is shown.
            Spacer(Modifier.width(if (changed) 6.dp else 9.dp))

            // Lets the controls wrap onto more lines on a narrow screen.
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // Passes the FlowRow scope so the content's pieces are placed as separate wrapping
                // items.
                bandRowContent(draft, onIntent, state, scheme, this)
            }

            when {
                // A read-only screen shows neither the lock nor the remove button.
                !state.canEdit -> Unit
                // A band that still has stops can't be removed; the lock says why.
                draft.stops > 0 -> Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = "Move its ${draft.stops} stops to another band first",
                    modifier = Modifier.padding(12.dp).size(18.dp),
                    tint = scheme.onSurfaceVariant,
                )
                else -> IconButton(onClick = { onIntent(FaresIntent.Remove(draft.key)) }) {
                    Icon(
                        Icons.Default.DeleteOutline,
                        contentDescription = "Remove",
                        tint = scheme.onSurfaceVariant,
                    )
                }
            }
        }
        // The 9dp start padding lines the error up with the row content, which sits 9dp in.
        if (error != null) {
            Text(
                error,
                color = scheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 9.dp, top = 4.dp),
            )
        }
    }
}
