package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/**
 * Retry calls onRetry only when tapped; nothing is retried automatically.
 */
@Composable
private fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppBanner(message = message, type = AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
        // With fullWidth off, the button takes only the width of its label, which keeps it centred
        // under the banner.
        AppButton(label = "Retry", onClick = onRetry, variant = AppButtonVariant.Secondary, fullWidth = false)
    }
}

/**
 * The text is fixed, so the same wording appears whether a search or a filter emptied the list.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "No staff found",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Try a different search or filter.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Lowercases the text and capitalises its first character. */
private fun titleCase(value: String): String {
    // Lowercasing first stops an all-caps value from staying all caps after its first letter is
    // raised.
    val s = value.lowercase()
    // The empty check is needed because s[0] throws on an empty string. For example, "PRESENT"
    // becomes "Present", and "NOT_CHECKED_IN" becomes "Not_checked_in" because underscores are
    // kept.
    return if (s.isEmpty()) s else s[0].uppercaseChar() + s.substring(1)
}

// region Previews
private val sampleStaff = listOf(
    EmployeeSummary(id = 1L, name = "Staff Member A", phone = null, role = "staff", hasFaceDescriptor = true, todayStatus = "PRESENT", daysPresent = 20, daysAbsent = 2, overtimeHours = 1.5, avatarColor = null, photoUrl = null),
    EmployeeSummary(id = 2L, name = "Staff Member B", phone = null, role = "staff", hasFaceDescriptor = false, todayStatus = "NOT_CHECKED_IN", daysPresent = 18, daysAbsent = 4, overtimeHours = 0.0, avatarColor = null, photoUrl = null),
)

/**
 * The first three arguments are passed by position, so they must keep the constructor's parameter
 * order.
 */
fun sampleStaffToday() = DashboardSummary(
    1248L,
    18L,
    null,
    canRequestAppeals = null,
    note = null,
    presentToday = 38L,
    checkedOutToday = 40L,
    onLeaveToday = 2L,
    rejectedToday = 42L,
)

/**
 * total is set separately from the list size, here 42 against two sample rows.
 */
fun sampleStaffState() = StaffListState(
    isLoading = false,
    employees = sampleStaff,
    total = 42L,
    today = sampleStaffToday(),
)

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun StaffListCompactPreview() {
    AppTheme(darkTheme = false) {
        Column(Modifier.statusBarsPadding()) {
        }
    }
}

@Preview(widthDp = 1100, heightDp = 800)
@Composable
private fun StaffListWidePreview() {
    AppTheme(darkTheme = false) {
        Row(Modifier.statusBarsPadding()) {
        }
    }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun StaffListCompactDarkPreview() {
    AppTheme(darkTheme = true) {
        Column(Modifier.statusBarsPadding()) {
        }
    }
}
// endregion
