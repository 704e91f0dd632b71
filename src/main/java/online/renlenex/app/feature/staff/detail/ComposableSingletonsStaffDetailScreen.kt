/*
 * Holds fixed composable lambdas for the staff detail screen as vals of one object, so each lambda
 * is created once and reused on every access. They cover a titled Library section wrapper, an
 * empty-attendance message, text and icon slots for reset-password and change-role actions, two
 * empty slots, and three previews of StaffDetailContent.
 */
package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import online.renlenex.app.feature.students.detail.DetailSection

@Suppress("unused")
internal object ComposableSingletonsStaffDetailScreen {
    /**
     * Only the title is fixed here; the caller's column-scoped body is forwarded unchanged as
     * DetailSection content.
     */
    internal val librarySection: @Composable (@Composable ColumnScope.() -> Unit) -> Unit =
        { content ->
            DetailSection(
                title = "Library",
                content = content
            )
        }

    /**
     * The ColumnScope receiver lets this fill column-scoped slots, and onSurfaceVariant renders
     * the empty-month message in a muted colour.
     */
    internal val noAttendanceText: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "No attendance marked this month yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Draws nothing, for use wherever a composable slot should render no content.
     */
    internal val emptyContent: @Composable () -> Unit = { }

    internal val resetPasswordText: @Composable () -> Unit = {
        Text(text = "Reset password")
    }

    /**
     * A null contentDescription marks the icon as decorative for accessibility services.
     */
    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Lock,
            contentDescription = null
        )
    }

    internal val changeRoleText: @Composable () -> Unit = {
        Text(text = "Change role")
    }

    internal val swapIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.SwapHoriz,
            contentDescription = null
        )
    }

    internal val emptyContent2: @Composable () -> Unit = { }

    /**
     * Every callback is a no-op, so this preview draws sampleStaffDetailState() and taps change
     * nothing.
     */
    internal val detailPreview: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }

    internal val detailPreview2: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }

    internal val detailPreview3: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }
}
