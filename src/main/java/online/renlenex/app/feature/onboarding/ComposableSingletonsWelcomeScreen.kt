/*
 * Holds composable lambdas for the welcome step. Two are form bodies: one has sample school and
 * campus names, and one uses a default WelcomeState. The other two lay out a heading, a spacer and
 * one of those bodies inside an AuthCard. The layout lambdas get their form bodies through this
 * object's fields, so each layout shows the matching form field's body.
 */
package online.renlenex.app.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AuthCard

object ComposableSingletonsWelcomeScreen {

    /**
     * This is typed as a ColumnScope extension so it can go straight in as AuthCard content. The
     * trailing empty lambda fills WelcomeForm's last parameter and does nothing here.
     */
    internal val filledForm: @Composable ColumnScope.() -> Unit = {
        WelcomeForm(
            WelcomeState(
                schoolName = "Brightside Academy",
                campusName = "City Campus",
            ),
        ) { }
    }

    internal val emptyForm: @Composable ColumnScope.() -> Unit = {
        WelcomeForm(WelcomeState()) { }
    }

    internal val filledWelcomePreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
        ) {
            // The column is capped at 420dp, and the surrounding Box paints the theme background
            // with 16dp padding.
            Column(modifier = Modifier.widthIn(max = 420.dp)) {
                WelcomeHeading(true)
                Spacer(modifier = Modifier.height(20.dp))
                AuthCard(24.dp, content = ComposableSingletonsWelcomeScreen.filledForm)
            }
        }
    }

    internal val emptyWelcomePreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
        ) {
            Column(modifier = Modifier.widthIn(max = 420.dp)) {
                WelcomeHeading(true)
                Spacer(modifier = Modifier.height(20.dp))
                // Same layout as filledWelcomePreview; only the card body differs.
                AuthCard(24.dp, content = ComposableSingletonsWelcomeScreen.emptyForm)
            }
        }
    }
}
