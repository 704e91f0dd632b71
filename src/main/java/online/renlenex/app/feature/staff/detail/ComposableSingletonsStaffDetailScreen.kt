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

/**
 * Every lambda here captures no state, so each is created once in this object and the same
 * instance is reused on every recomposition.
 */
@Suppress("unused")
internal object ComposableSingletonsStaffDetailScreen {
    /**
     * The body comes in as a parameter, so callers can fill the "Library" section without this
     * wrapper changing.
     */
    internal val `lambda$343411554`: @Composable (@Composable ColumnScope.() -> Unit) -> Unit =
        { content ->
            DetailSection(
                title = "Library",
                content = content
            )
        }

    internal val `lambda$_1913708626`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "No attendance marked this month yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val `lambda$_749230098`: @Composable () -> Unit = { }

    internal val `lambda$1419832838`: @Composable () -> Unit = {
        Text(text = "Reset password")
    }

    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it.
     */
    internal val `lambda$_19638941`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Lock,
            contentDescription = null
        )
    }

    internal val `lambda$2038059311`: @Composable () -> Unit = {
        Text(text = "Change role")
    }

    internal val `lambda$1685149004`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.SwapHoriz,
            contentDescription = null
        )
    }

    internal val `lambda$844877371`: @Composable () -> Unit = { }

    /**
     * Sample state with no-op callbacks, so taps change nothing.
     */
    internal val `lambda$_1260216682`: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }

    internal val `lambda$2133993417`: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }

    internal val `lambda$1907690924`: @Composable () -> Unit = {
        StaffDetailContent(sampleStaffDetailState(), {}, {}, {}, {}, onBack = {}, onIssueCertificate = {}, onUserIntent = { })
    }
}
