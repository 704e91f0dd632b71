/*
 * Holds Compose lambdas as shared singleton values: two RowScope button bodies and a set of login
 * previews. Each preview pair has a login lambda that renders CompactLogin or WideLogin with a
 * fixed LoginState, NoInsets and NoActions. A matching preview lambda then passes that login
 * lambda to PreviewSurface. No state is shared between the previews; each builds its own
 * LoginState when invoked.
 */
package online.renlenex.app.feature.auth.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The suppression covers the literal dp values below (18, 760, 900), which are fixed layout sizes
 * for the icon and the wide previews.
 */
@Suppress("MagicNumber")
internal object ComposableSingletons_LoginScreenKt {
    /**
     * The RowScope receiver lets this fill a row-based slot, so the text comes first and the arrow
     * icon trails it on the same line.
     */
    val setUpButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Set it up", fontWeight = FontWeight.ExtraBold)
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
    /**
     * Bold labelLarge text only, with no icon, so it reads as a lighter secondary action next to
     * the set-up button.
     */
    val forgotPasswordButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Forgot password?",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
    /**
     * A default LoginState() shows the form with no input, role or errors.
     */
    val compactEmptyLogin: @Composable () -> Unit = {
        CompactLogin(state = LoginState(), slotInsets = NoInsets, actions = NoActions)
    }
    val compactEmptyPreview: @Composable () -> Unit = { PreviewSurface(compactEmptyLogin) }

    val compactBlankLogin: @Composable () -> Unit = {
        CompactLogin(state = LoginState(), slotInsets = NoInsets, actions = NoActions)
    }
    val compactBlankPreview: @Composable () -> Unit = { PreviewSurface(compactBlankLogin) }

    /**
     * A filled email with the Admin role shows the form partly completed for that role.
     */
    val compactAdminLogin: @Composable () -> Unit = {
        CompactLogin(
            state = LoginState(email = "you@school.edu", role = LoginRole.Admin),
            slotInsets = NoInsets,
            actions = NoActions,
        )
    }
    val compactAdminPreview: @Composable () -> Unit = { PreviewSurface(compactAdminLogin) }

    val compactStaffLogin: @Composable () -> Unit = {
        CompactLogin(
            state = LoginState(role = LoginRole.Staff),
            slotInsets = NoInsets,
            actions = NoActions,
        )
    }
    val compactStaffPreview: @Composable () -> Unit = { PreviewSurface(compactStaffLogin) }

    /**
     * Both emailError and formError are set at once, so this preview shows the field-level message
     * and the form-level message together on one screen.
     */
    val compactErrorLogin: @Composable () -> Unit = {
        CompactLogin(
            state =
                LoginState(
                    email = "not-an-email",
                    password = "secret",
                    emailError = "Enter a valid email address",
                    formError =
                        "That email and password don't match. Check the email address, or set up " +
                            "your school if you haven't registered yet.",
                    role = LoginRole.Admin,
                ),
            slotInsets = NoInsets,
            actions = NoActions,
        )
    }

    val compactErrorPreview: @Composable () -> Unit = { PreviewSurface(compactErrorLogin) }

    /**
     * The maxWidth of 760.dp bounds the wide layout to a narrower width than the 900.dp used by
     * the Staff and Parent previews.
     */
    val wideEmptyLogin: @Composable () -> Unit = {
        WideLogin(state = LoginState(), slotInsets = NoInsets, actions = NoActions, maxWidth = 760.dp)
    }
    val wideEmptyPreview: @Composable () -> Unit = { PreviewSurface(wideEmptyLogin) }

    val wideStaffLogin: @Composable () -> Unit = {
        WideLogin(
            state = LoginState(role = LoginRole.Staff),
            slotInsets = NoInsets,
            actions = NoActions,
            maxWidth = 900.dp,
        )
    }
    val wideStaffPreview: @Composable () -> Unit = { PreviewSurface(wideStaffLogin) }

    /**
     * The Parent role appears only in the wide previews; the compact ones cover Admin and Staff.
     */
    val wideParentLogin: @Composable () -> Unit = {
        WideLogin(
            state = LoginState(role = LoginRole.Parent),
            slotInsets = NoInsets,
            actions = NoActions,
            maxWidth = 900.dp,
        )
    }
    val wideParentPreview: @Composable () -> Unit = { PreviewSurface(wideParentLogin) }

    val wideBlankLogin: @Composable () -> Unit = {
        WideLogin(state = LoginState(), slotInsets = NoInsets, actions = NoActions, maxWidth = 760.dp)
    }
    val wideBlankPreview: @Composable () -> Unit = { PreviewSurface(wideBlankLogin) }
}
