/*
 * Stacks three sample panels in one column on the theme background, with 16 dp padding around the
 * column and 16 dp gaps between panels. AppPanelCard takes a title, an optional titleTrailing slot
 * and a body lambda, and each body here applies PanelPadding itself.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Sample content for AppPanelCard and AppFieldsPanel: a plain panel, a panel with a
 * trailing value next to its title, and a fields panel with one label/value pair.
 */
@Composable
internal fun AppPanelCardPreviewContent() {
    // Background comes before padding so the colour also fills the 16 dp margin; reversing them
    // would leave that margin unpainted.
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        AppPanelCard(title = "Billing run") {
            // Uses the shared PanelPadding so this body is inset the same as the second card's
            // body.
            Text(
                text = "Panel body",
                modifier = Modifier.padding(PanelPadding)
            )
        }
        // The trailing slot receives a bold titleSmall value.
        AppPanelCard(
            title = "Attendance",
            titleTrailing = {
                Text(
                    text = "92%",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        ) {
            Text(
                text = "Panel body",
                modifier = Modifier.padding(PanelPadding)
            )
        }
        AppFieldsPanel("Personal details") {
            // Muted labelSmall styling sets the label apart from the SemiBold value emitted after
            // it.
            Text(
                text = "Admission date",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                text = "2025-02-12",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
