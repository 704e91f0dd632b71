package online.renlenex.app.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppFlatCard

/**
 * Empty state shown when the tenant has no staff yet.
 */
@Composable
private fun StaffListEmptyState(onAddStaff: () -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    // Blending the tint over surface gives a solid border colour rather than a translucent stroke
    // over whatever lies behind the card.
    AppFlatCard(
        modifier = modifier.fillMaxWidth(),
        containerColor = scheme.surface,
        border =
            androidx.compose.foundation.BorderStroke(
                Secondary600.copy(alpha = 0.14f).compositeOver(scheme.surface),
            ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(44.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The circle uses the same blend at 0.12 alpha, a touch lighter than the border.
            Box(
                modifier =
                    Modifier.size(64.dp)
                        .background(
                            Secondary600.copy(alpha = 0.12f).compositeOver(scheme.surface),
                            CircleShape,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has a null content description because it is decorative; the title text
                // below carries the meaning.
                Icon(
                    Icons.Outlined.PersonOff,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Secondary600,
                )
            }
            Spacer(Modifier.height(20.dp))
            Text(
                text = stringResource(Res.string.dash_no_staff_title),
                style =
                    MaterialTheme.typography.titleMedium.copy(
                        color = scheme.onSurface,
                        fontWeight = FontWeight.Bold,
                    ),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = stringResource(Res.string.dash_no_staff_hint),
                textAlign = TextAlign.Center,
                style =
                    MaterialTheme.typography.bodyMedium.copy(
                        color = scheme.onSurfaceVariant,
                    ).leadingTightComfort(),
            )
            Spacer(Modifier.height(22.dp))
            // These colours are fixed, so the button stays Primary600 with white text in any
            // colour scheme.
            Button(
                onClick = onAddStaff,
                shape = RoundedCornerShape(16.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = Primary600,
                        contentColor = Color.White,
                    ),
            ) {
                Text(
                    text = stringResource(Res.string.fab_add_staff),
                    style =
                        MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.ExtraBold,
                        ),
                )
            }
        }
    }
}

@Composable
private fun StaffTable(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Header row on a surfaceContainerHigh background.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(scheme.surfaceContainerHigh)
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HeaderCell(text = stringResource(Res.string.staff_table_name), weight = 1f)
                HeaderCell(text = stringResource(Res.string.staff_table_role), weight = 1f)
                HeaderCell(text = stringResource(Res.string.staff_table_sales), weight = 0.8f)
                HeaderCell(text = stringResource(Res.string.staff_table_commission), weight = 0.9f)
                // The five weights total 5.3, so columns split the width in the ratio 1 : 1 : 0.8
                // : 0.9 : 1.6. Name gets about 19% and status about 30%.
                HeaderCell(text = stringResource(Res.string.staff_table_status), weight = 1.6f)
            }
            // At 0.4 alpha, this divider is drawn heavier than the 0.3 row dividers, so the header
            // stays set apart.
            HorizontalDivider(color = scheme.outline.copy(alpha = 0.4f))

            // Each row is marked pending only when its id equals pendingStaffId. With an empty
            // list, only the header and its divider are drawn.
            state.staff.forEachIndexed { index, staff ->
                if (index > 0) HorizontalDivider(color = scheme.outline.copy(alpha = 0.3f))
                StaffTableRow(
                    staff = staff,
                    isPending = state.pendingStaffId == staff.id,
                    onIntent = onIntent,
                    onStaffClick = onStaffClick,
                )
            }
        }
    }
}

/**
 * HeaderCell is a RowScope extension because weight applies only inside a Row.
 */
@Composable
private fun RowScope.HeaderCell(
    text: String,
    weight: Float,
) {
    Text(
        text = text,
        modifier = Modifier.weight(weight),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
    )
}
