/*
 * Runs the forgot-password flow in Compose. It reads state from the view model, collects the view
 * model's one-shot effects into EffectCollector, and picks a compact or wide layout from the
 * measured window size. Each layout animates between the email step and the code-and-new-password
 * step, and both hand the form to ForgotBody. ForgotBody runs a single ticking clock that drives
 * both the code-expiry countdown and the resend countdown. Every user action goes back to the view
 * model as a ForgotPasswordIntent, and the previews render the layouts directly from hand-built
 * states.
 */
package online.renlenex.app.feature.auth.forgot

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.delay
import online.renlenex.app.core.navigation.WindowSize
import online.renlenex.app.core.navigation.windowSizeFor
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBackButton
import online.renlenex.app.ui.component.AuthPanel
import online.renlenex.app.ui.component.AuthPhonePage
import online.renlenex.app.ui.component.AuthTitle
import online.renlenex.app.ui.component.AuthTopBar
import online.renlenex.app.ui.component.AuthWidePage
import online.renlenex.app.ui.component.authStepTransform
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/**
 * Zero padding that the previews pass as barInsets, so the layouts render without any system bar
 * insets.
 */
internal val NoInsets = PaddingValues(0.dp)

/**
 * Forgot password: ask for the account's email, then take the emailed
 * six-digit code and a new password.
 *
 * Stacked on compact windows; the wide page on medium and expanded ones.
 * System back from the code step returns to the email step.
 */
@Composable
fun ForgotPasswordScreen(
    onDone: (email: String) -> Unit,
    onBack: () -> Unit,
    viewModel: ForgotPasswordViewModel = koinViewModel(),
) {
    // Every new state emitted by the view model recomposes the whole screen from here down.
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // Keyed on Unit, so collection starts once when the screen enters composition and survives
    // recompositions. The collector keeps the onDone and snackbar from that first composition.
    LaunchedEffect(Unit) { viewModel.effects.collect(EffectCollector(onDone, snackbar)) }

    // Back from the code step goes to the email step instead of leaving the flow.
    BackHandler(enabled = state.phase == ForgotPhase.Verify && !state.isSubmitting) {
        // The handler is turned off while a request is in flight, so system back is not
        // intercepted here during submission. The same rule disables the "Use a different email"
        // button.
        viewModel.onIntent(ForgotPasswordIntent.EditEmail)
    }

    // The Scaffold's content padding is ignored. Instead, horizontal safe-drawing insets are
    // applied to the Box, and vertical ones are passed down as barInsets.
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .dismissKeyboardOnTap()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
        ) {
            // The top and bottom insets are turned into padding values rather than applied. This
            // lets each page layout decide where they go.
            val barInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical).asPaddingValues()
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The size class is measured after the horizontal inset padding, so it reflects
                // the usable width and not the full window.
                val size = windowSizeFor(maxWidth, maxHeight)
                // imePadding sits inside the measured box. Because of that, the keyboard opening
                // does not change maxHeight, and so it cannot switch the layout between compact
                // and wide.
                Box(modifier = Modifier.fillMaxSize().imePadding()) {
                    when (size) {
                        WindowSize.Compact -> CompactForgot(state, barInsets, viewModel::onIntent, onBack)
                        WindowSize.Medium, WindowSize.Expanded -> WideForgot(state, barInsets, viewModel::onIntent, onBack)
                    }
                }
            }
        }
    }
}

/** Heading for each reset step. */
private fun titleFor(phase: ForgotPhase): String =
    if (phase == ForgotPhase.Ask) "Reset your password" else "Check your email"

/**
 * This is composable only because it reads the theme colour for the highlighted email. The Verify
 * text shows the email trimmed of surrounding spaces, in semibold onSurface.
 */
@Composable
private fun subtitleFor(state: ForgotPasswordState): AnnotatedString = when (state.phase) {
    ForgotPhase.Ask -> AnnotatedString("We'll email you a six-digit code.")
    ForgotPhase.Verify -> buildAnnotatedString {
        append("If ")
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)) {
            append(state.email.trim())
        }
        append(" has a Renlenex login, we've sent it a six-digit code. Nothing there? Check spam, or the address above.")
    }
}

/**
 * Ticks once a second while any of the deadlines is still in the future,
 * and stops once all of them have passed.
 */
@Composable
private fun rememberNow(vararg deadlines: Instant?): Instant = produceState(
    initialValue = Clock.System.now(),
    keys = *deadlines,
) {
    // Null deadlines are ignored. If every deadline is null or already past, the loop never runs
    // and the value stays at its initial time. Changing any deadline restarts this producer
    // because the deadlines are its keys. For example, a resendAt four minutes ahead gives about
    // 240 one-second ticks, then the loop stops.
    while (deadlines.any { it != null && it > value }) {
        delay(1.seconds)
        value = Clock.System.now()
    }
}.value

/** Remaining time rounded up to whole seconds ("4:32"), or null when there is none left. */
private fun countdown(deadline: Instant?, now: Instant): String? {
    // A deadline that is null, equal to now or in the past gives null. Callers treat null as
    // "nothing to wait for".
    val left = deadline?.minus(now)
    if (left == null || !left.isPositive()) return null
    // Rounds up to whole seconds. 272,300 ms becomes (272300+999)/1000 = 273 seconds, shown as
    // "4:33". 59,001 ms becomes 60 seconds, shown as "1:00". Minutes are not capped, so 75 minutes
    // shows as "75:00".
    val total = left.inWholeMilliseconds.let { (it + 999) / 1000 }
    val m = total / 60
    val s = total % 60
    return "$m:${s.toString().padStart(2, '0')}"
}

/**
 * The accessibility label stays "Forgot password" while the visible heading and subtitle change
 * with the phase.
 */
@Composable
private fun ForgotTitle(state: ForgotPasswordState, large: Boolean = false) = AuthTitle(
    phase = titleFor(state.phase),
    accessibilityLabel = "Forgot password",
    subtitle = subtitleFor(state),
    icon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
    large = large,
)

@Composable
fun CompactForgot(
    state: ForgotPasswordState,
    barInsets: PaddingValues,
    onIntent: (ForgotPasswordIntent) -> Unit,
    onBack: () -> Unit,
) {
    // The lambda receives the phase being drawn, and step copies the latest state with that phase.
    // During a transition, the outgoing and incoming content each render their own step.
    // authStepTransform is told whether the target is Verify.
    AnimatedContent(
        targetState = state.phase,
        transitionSpec = { authStepTransform(targetState == ForgotPhase.Verify) },
        label = "reset step",
    ) { phase ->
        val step = state.copy(phase = phase)
        AuthPhonePage(
            barInsets = barInsets,
            header = {
                if (phase == ForgotPhase.Verify) {
                    // On the code step, the header button returns to the email step through
                    // EditEmail. On the email step it leaves the flow through onBack.
                    AuthBackButton(
                        onClick = { onIntent(ForgotPasswordIntent.EditEmail) },
                        label = "Use a different email",
                    )
                } else {
                    AuthBackButton(onClick = onBack, label = "Back to sign in")
                }
                ForgotTitle(step)
                AuthPanel(elevation = 0.dp) {
                    ForgotBody(step, onIntent, onBack)
                }
            },
        )
    }
}

@Composable
fun WideForgot(
    state: ForgotPasswordState,
    barInsets: PaddingValues,
    onIntent: (ForgotPasswordIntent) -> Unit,
    onBack: () -> Unit,
) {
    // The "Remembered it?" top bar sits outside AnimatedContent, so only the title and panel
    // change when the phase switches. The form is limited to 584 dp wide.
    AuthWidePage(
        barInsets = barInsets,
        header = {
            AuthTopBar(
                prompt = "Remembered it?",
                actionLabel = "Sign in",
                onAction = onBack,
            )
        },
        formMaxWidth = 584.dp,
    ) {
        AnimatedContent(
            targetState = state.phase,
            transitionSpec = { authStepTransform(targetState == ForgotPhase.Verify) },
            label = "reset step",
        ) { phase ->
            val step = state.copy(phase = phase)
            Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
                ForgotTitle(step, large = true)
                AuthPanel(contentPadding = 28.dp, elevation = 0.dp) {
                    ForgotBody(step, onIntent, onBack)
                }
            }
        }
    }
}

@Composable
private fun ForgotBody(
    state: ForgotPasswordState,
    onIntent: (ForgotPasswordIntent) -> Unit,
    onBack: () -> Unit,
) {
    // One shared clock feeds both countdowns, so they tick together. It stops once both the code
    // expiry and the resend time have passed.
    val now = rememberNow(state.codeExpiresAt, state.resendAt)
    Column(modifier = Modifier.fillMaxWidth()) {
        // The general error banner sits above whichever form is shown, so it stays in place across
        // both steps.
        ForgotErrorBanner(state.generalError)
        when (state.phase) {
            ForgotPhase.Ask -> AskForm(state, now, onIntent, onBack)
            ForgotPhase.Verify -> VerifyForm(state, now, onIntent, onBack)
        }
    }
}

@Composable
private fun AskForm(
    state: ForgotPasswordState,
    now: Instant,
    onIntent: (ForgotPasswordIntent) -> Unit,
    onBack: () -> Unit,
) {
    AppTextField(
        value = state.email,
        onValueChange = { onIntent(ForgotPasswordIntent.EmailChanged(it)) },
        label = "Email",
        placeholder = "you@school.edu",
        leadingIcon = Icons.Outlined.Person,
        isError = state.emailError != null,
        error = state.emailError,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Done,
    )
    Spacer(Modifier.height(24.dp))

    // While resendAt is still ahead, the send button is disabled and shows the wait, for example
    // "Send code in 0:45". It re-enables on the tick after the deadline passes.
    val wait = countdown(state.resendAt, now)
    AppButton(
        text = if (wait != null) "Send code in $wait" else "Send code",
        onClick = { onIntent(ForgotPasswordIntent.SendCode) },
        enabled = wait == null,
        loading = state.isSubmitting,
        loadingText = "Sending…",
    )
    Spacer(Modifier.height(8.dp))
    AppButton(
        text = "Remembered it? Sign in",
        onClick = onBack,
        variant = AppButtonVariant.Text,
    )
}

@Composable
private fun VerifyForm(
    state: ForgotPasswordState,
    now: Instant,
    onIntent: (ForgotPasswordIntent) -> Unit,
    onBack: () -> Unit,
) {
    // A null codeExpiresAt means no expiry hint is shown and the code is never treated as expired.
    // It counts as expired only when a deadline exists and countdown has returned null for it.
    val expiresIn = countdown(state.codeExpiresAt, now)
    val expired = state.codeExpiresAt != null && expiresIn == null
    val wait = countdown(state.resendAt, now)

    AppTextField(
        value = state.code,
        onValueChange = { onIntent(ForgotPasswordIntent.CodeChanged(it)) },
        label = "Code",
        placeholder = "6 digits",
        leadingIcon = Icons.Outlined.MailOutline,
        isError = state.codeError != null || expired,
        error = state.codeError ?: if (expired) "This code has expired. Send a new one." else null,
        hint = expiresIn?.let { "Code expires in $it" },
        keyboardType = KeyboardType.NumberPassword,
    )
    Spacer(Modifier.height(20.dp))

    AppTextField(
        value = state.newPassword,
        onValueChange = { onIntent(ForgotPasswordIntent.NewPasswordChanged(it)) },
        label = "New password",
        placeholder = "At least 8 characters",
        leadingIcon = Icons.Outlined.Lock,
        isError = state.newPasswordError != null,
        error = state.newPasswordError,
        isPassword = true,
        keyboardType = KeyboardType.Password,
    )
    Spacer(Modifier.height(20.dp))

    AppTextField(
        value = state.confirmPassword,
        onValueChange = { onIntent(ForgotPasswordIntent.ConfirmPasswordChanged(it)) },
        label = "Confirm new password",
        placeholder = "Re-enter your new password",
        leadingIcon = Icons.Outlined.Lock,
        isError = state.confirmPasswordError != null,
        error = state.confirmPasswordError,
        isPassword = true,
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done,
    )
    Spacer(Modifier.height(24.dp))

    // Submit is disabled once the code has expired, so a new code must be sent first.
    AppButton(
        text = "Set new password",
        onClick = { onIntent(ForgotPasswordIntent.Submit) },
        enabled = !expired,
        loading = state.isSubmitting,
        loadingText = "Setting your password…",
    )
    Spacer(Modifier.height(8.dp))
    AppButton(
        text = when {
            // The wait is checked before expiry. If the code has expired but 0:30 of resend wait
            // remains, the label reads "Send again in 0:30" and the button stays disabled.
            wait != null -> "Send again in $wait"
            expired -> "Send a new code"
            else -> "Didn't get it? Send again"
        },
        onClick = { onIntent(ForgotPasswordIntent.SendCode) },
        variant = AppButtonVariant.Text,
        enabled = !state.isSubmitting && wait == null,
    )
    // Disabled while submitting, matching the BackHandler on this step.
    AppButton(
        text = "Use a different email",
        onClick = { onIntent(ForgotPasswordIntent.EditEmail) },
        variant = AppButtonVariant.Text,
        enabled = !state.isSubmitting,
    )
    // Leaving the flow stays enabled even during submission, unlike the two buttons above.
    AppButton(
        text = "Back to sign in",
        onClick = onBack,
        variant = AppButtonVariant.Text,
    )
}

@Composable
private fun ForgotErrorBanner(message: String?) {
    AnimatedVisibility(
        visible = message != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column {
            // During the exit animation the content is still composed, but message is already
            // null. The empty fallback keeps the banner drawable while it fades and shrinks.
            AppBanner(message ?: "", AppBannerType.Error)
            Spacer(Modifier.height(20.dp))
        }
    }
}

@Preview(widthDp = 360, heightDp = 800)
@Composable
private fun ForgotAskPreview() {
    // Unlike the previews that follow, this builds the full screen, so its view model comes from
    // koinViewModel rather than a hand-built state.
    AppTheme(darkTheme = false) { ForgotPasswordScreen(onDone = {}, onBack = {}) }
}

@Preview(widthDp = 360, heightDp = 800)
@Composable
private fun ForgotVerifyPreview() {
    AppTheme(darkTheme = false) {
        // Calls the layout directly with a fixed state and a no-op onIntent, so no view model is
        // involved.
        CompactForgot(
            state = ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "reader@school.example",
                codeExpiresAt = Clock.System.now() + 9.minutes,
                resendAt = Clock.System.now() + 4.minutes,
            ),
            barInsets = NoInsets,
            onIntent = {},
            onBack = {},
        )
    }
}

@Preview(widthDp = 360, heightDp = 800)
@Composable
private fun ForgotVerifyErrorPreview() {
    AppTheme(darkTheme = false) {
        CompactForgot(
            state = ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "reader@school.example",
                code = "123456",
                newPassword = "neverseenpass",
                confirmPassword = "neverseenpass",
                codeError = "This code didn't work. Check it and try again, or send a new one.",
            ),
            barInsets = NoInsets,
            onIntent = {},
            onBack = {},
        )
    }
}

@Preview(widthDp = 360, heightDp = 800)
@Composable
private fun ForgotAskDarkPreview() {
    AppTheme(darkTheme = true) { ForgotPasswordScreen(onDone = {}, onBack = {}) }
}

@Preview(widthDp = 720, heightDp = 900)
@Composable
private fun ForgotMediumPreview() {
    AppTheme(darkTheme = false) {
        // Calls WideForgot directly, so this 720 dp preview shows the wide layout whatever size
        // class windowSizeFor would pick.
        WideForgot(
            state = ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "reader@academy.example",
                codeExpiresAt = Clock.System.now() + 9.minutes,
                resendAt = Clock.System.now() + 4.minutes,
            ),
            barInsets = NoInsets,
            onIntent = {},
            onBack = {},
        )
    }
}

@Preview(widthDp = 1280, heightDp = 800)
@Composable
private fun ForgotExpandedPreview() {
    AppTheme(darkTheme = false) {
        WideForgot(
            state = ForgotPasswordState(),
            barInsets = NoInsets,
            onIntent = {},
            onBack = {},
        )
    }
}

/**
 * Renders the code step with fonts scaled to twice their size, on a compact 360 dp width.
 */
@Preview(widthDp = 360, heightDp = 800, fontScale = 2f)
@Composable
private fun ForgotVerifyFontScalePreview() {
    AppTheme(darkTheme = false) {
        CompactForgot(
            state = ForgotPasswordState(
                phase = ForgotPhase.Verify,
                email = "reader@academy.example",
                codeExpiresAt = Clock.System.now() + 9.minutes,
                resendAt = Clock.System.now() + 4.minutes,
            ),
            barInsets = NoInsets,
            onIntent = {},
            onBack = {},
        )
    }
}
