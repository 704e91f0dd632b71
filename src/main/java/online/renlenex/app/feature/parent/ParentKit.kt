package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A label and its value on one line, as the parent sheets list them; a missing value shows "—". */
@Composable
fun ParentSheetRow(label: String, value: String?, emphasized: Boolean = false, valueColor: Color? = null) {
    ParentRow(label, value ?: "—", valueColor ?: Color.Unspecified, strong = emphasized)
}

/** A label with its value at the end of the row, inside a parent card. */
@Composable
fun ParentRow(label: String, value: String, valueColor: Color = Color.Unspecified, strong: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(
            value, color = valueColor, textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.SemiBold,
        )
    }
}

/** A money amount in the large style the fee cards lead with. */
@Composable
fun ParentAmount(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
}

/** The padded body of a parent card. */
@Composable
fun ParentCardBody(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
}

/** The share of days present, as a bar. */
@Composable
fun AttendanceBar(percentage: Int) {
    LinearProgressIndicator(
        progress = { percentage.coerceIn(0, 100) / 100f },
        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
    )
}
