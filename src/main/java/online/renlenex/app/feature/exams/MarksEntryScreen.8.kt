package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.MarkState
import online.renlenex.app.theme.extendedColors

// An excluded row's state stamp, replacing the mark field. The attendance state
// is shown as a quiet, non-interactive label.
@Composable
private fun ExcludedStamp(state: String, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // There is no clickable here, so the stamp takes no taps. The 40dp minimum height and 10dp
    // corners match AbsentToggle, so rows line up.
    Box(
        modifier = modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(scheme.surfaceContainerHigh)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long state label from wrapping and making the row taller.
        Text(
            text = MarkState.label(state),
            color = scheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

// An "Absent" toggle. It always shows the absent code ("AB"); its ON style (the
// navy tint) signals an absent student.
@Composable
private fun AbsentToggle(on: Boolean, onClick: () -> Unit, enabled: Boolean = true) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    // Modifier order matters here: clip comes before background and clickable so the tint and the
    // ripple stay inside the rounded shape, and clickable comes before padding so the padding is
    // part of the tap area. When on, the border also thickens from 1dp to 2dp.
    Box(
        modifier = Modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (on) navy.colorContainer else scheme.surface)
            .border(
                BorderStroke(if (on) 2.dp else 1.dp, if (on) navy.onColorContainer else scheme.outlineVariant),
                RoundedCornerShape(10.dp),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            // "AB": the absence code.
            text = "AB",
            color = if (on) navy.onColorContainer else scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
