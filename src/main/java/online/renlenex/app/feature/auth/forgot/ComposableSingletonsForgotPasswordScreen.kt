package online.renlenex.app.feature.auth.forgot

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AuthBadge

/** Backing object for the static Forgot-Password composables. */
internal object ComposableSingletonsForgotPasswordScreen {

    // Preview frames of the forgot-password flow; every callback is a no-op.

    /** Forgot compact · email. */
    internal val compactEmailA = @Composable {
        CompactForgot(ForgotPasswordState(email = "you@school.edu"), NoInsets, {}, {})
    }

    /** Forgot compact · email, second frame. */
    internal val compactEmailB = @Composable {
        CompactForgot(ForgotPasswordState(email = "you@school.edu"), NoInsets, {}, {})
    }

    /** Verify compact · the code step with a partial code. */
    internal val compactVerify = @Composable {
        // Four of the six digits used in compactVerifyCode, so the code field renders partly
        // filled.
        CompactForgot(
            ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "you@school.edu",
                code = "1234",
            ),
            NoInsets, {}, {},
        )
    }

    /** Verify compact · the code step with a full code. */
    internal val compactVerifyCode = @Composable {
        CompactForgot(
            ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "you@school.edu",
                code = "123456",
            ),
            NoInsets, {}, {},
        )
    }

    /** Verify compact · password mismatch and invalid code errors. */
    internal val compactVerifyErrors = @Composable {
        // The error strings are passed in directly rather than derived here, so this frame shows
        // both messages at once; the two passwords differ only in the last character, consistent
        // with the mismatch message.
        CompactForgot(
            ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "you@school.edu",
                code = "000000",
                newPassword = "secret12",
                confirmPassword = "secret13",
                newPasswordError = "Passwords don't match",
                codeError = "That code isn't valid or has expired. Ask for a new one.",
            ),
            NoInsets, {}, {},
        )
    }

    /** Wide · email. */
    internal val wideEmail = @Composable {
        WideForgot(ForgotPasswordState(email = "you@school.edu"), NoInsets, {}, {})
    }

    /** Wide · the code step. */
    internal val wideVerify = @Composable {
        // Code is not set, so it keeps the ForgotPasswordState default for the wide code step.
        WideForgot(
            ForgotPasswordState(phase = ForgotPhase.Verify, email = "you@school.edu"),
            NoInsets, {}, {},
        )
    }

    /** Key badge tinted amber. */
    internal val badgeAmber = @Composable {
        // The tint is read from the theme during composition, so the badge colour follows
        // whichever theme wraps this frame.
        AuthBadge(icon = Icons.Outlined.Key, tint = MaterialTheme.extendedColors.tints.amber)
    }

}
