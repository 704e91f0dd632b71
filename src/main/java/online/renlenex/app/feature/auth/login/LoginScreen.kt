/*
 * Builds the sign-in screen. LoginScreen collects LoginViewModel state, passes its effects to
 * LoginEffectCollector and shows any notice from the caller as a snackbar. It measures the space
 * it gets with windowSizeFor: compact windows use CompactLogin, and medium and expanded ones use
 * WideLogin. Both layouts draw the same LoginForm. Form input goes back to the view model as
 * LoginIntent values inside a LoginActions bundle, while the forgot-password, register and
 * parent-claim callbacks go straight to the caller. The register offer appears only when
 * onRegister is non-null.
 */
package online.renlenex.app.feature.auth.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.WindowSize
import online.renlenex.app.core.navigation.windowSizeFor
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthPanel
import online.renlenex.app.ui.component.AuthPhonePage
import online.renlenex.app.ui.component.AuthTitle
import online.renlenex.app.ui.component.AuthTopBar
import online.renlenex.app.ui.component.AuthWidePage
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/** Previews pass this in place of real system-bar insets. */
internal val NoInsets = PaddingValues(0.dp)

/** Preview actions: every callback is a no-op, and there is no register link. */
internal val NoActions = LoginActions(onIntent = {}, onForgotPassword = {}, onRegister = null, onParentClaim = {})

/** Windows at least this wide get the wider form. */
private val EXPANDED_MIN_WIDTH = 840.dp

/**
 * Sign in. Stacked on compact windows; the wide page on medium and expanded ones. A notice handed
 * back by another route (the password reset) shows once as a snackbar.
 */
@Composable
internal fun LoginScreen(
    onLoggedIn: () -> Unit,
    onRegister: (() -> Unit)?,
    onParentClaim: () -> Unit,
    onForgotPassword: () -> Unit,
    loginNotice: String? = null,
    viewModel: LoginViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Started once for the screen's lifetime; LoginEffectCollector is handed both onLoggedIn and
    // the snackbar host.
    LaunchedEffect(Unit) { viewModel.effects.collect(LoginEffectCollector(onLoggedIn, snackbar)) }
    // Keyed on the notice, so a new non-null notice shows once and a null one does nothing. A
    // recomposition with the same text doesn't show it again, because the key is unchanged.
    LaunchedEffect(loginNotice) { loginNotice?.let { snackbar.showSnackbar(it) } }
    // Rebuilt only when onRegister changes, since that decides whether the register offer appears.
    // The other callbacks are the ones captured at the composition that built it.
    val actions = remember(onRegister) { LoginActions(viewModel::onIntent, onForgotPassword, onRegister, onParentClaim) }

    // The Scaffold's content padding is ignored; insets are applied by hand, horizontal ones on
    // the box below and vertical ones passed to the page layouts.
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .dismissKeyboardOnTap()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
        ) {
            // Only the top and bottom safe-drawing insets are turned into padding values, so each
            // page layout chooses where to apply them.
            val barInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical).asPaddingValues()
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Measured inside the horizontal insets, so the window class reflects the usable
                // width rather than the full screen.
                val size = windowSizeFor(maxWidth, maxHeight)
                // Kept for WideLogin's form width: a 900 dp box gets a 584 dp form, and a 700 dp
                // one gets 480 dp.
                val width = maxWidth
                // imePadding shrinks the page while the keyboard is open, so the form is laid out
                // above it.
                Box(modifier = Modifier.fillMaxSize().imePadding()) {
                    when (size) {
                        WindowSize.Compact -> CompactLogin(state, barInsets, actions)
                        WindowSize.Medium, WindowSize.Expanded -> WideLogin(state, barInsets, actions, width)
                    }
                }
            }
        }
    }
}

/**
 * Shared heading; the wide layout passes large = true for the bigger title.
 */
@Composable
private fun LoginTitle(large: Boolean = false) = AuthTitle(
    title = "Sign in",
    subtitle = AnnotatedString("Choose who you are, then sign in to your school."),
    largeTitle = large,
    icon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
)

/**
 * Phone layout: the title, the form in a panel, and the register link under the panel.
 */
@Composable
internal fun CompactLogin(state: LoginState, slotInsets: PaddingValues, actions: LoginActions) {
    AuthPhonePage(
        barInsets = slotInsets,
        content = {
            LoginTitle()
            AuthPanel(topSpacing = 0.dp) { LoginForm(state, actions) }
            RegisterLink(actions)
        },
    )
}

/**
 * Wide layout: the register offer moves into the top bar instead of under the form, and maxWidth
 * (the whole box width) sets the form width against EXPANDED_MIN_WIDTH.
 */
@Composable
internal fun WideLogin(state: LoginState, slotInsets: PaddingValues, actions: LoginActions, maxWidth: Dp) {
    AuthWidePage(
        barInsets = slotInsets,
        // Expanded windows give the form more room beside the brand panel.
        formMaxWidth = if (maxWidth >= EXPANDED_MIN_WIDTH) 584.dp else 480.dp,
        topBar = { actions.onRegister?.let { AuthTopBar("New school?", "Set it up", it) } },
        content = {
            LoginTitle(large = true)
            AuthPanel(panelPadding = 28.dp, topSpacing = 0.dp) { LoginForm(state, actions) }
        },
    )
}

/** The role pick, then the email form for staff and admins or the way to the claim screen for parents. */
@Composable
private fun LoginForm(state: LoginState, actions: LoginActions) {
    // effectiveRole decides both which chip is highlighted and which form appears below it.
    val role = state.effectiveRole
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only roles marked available get a chip. Chips are disabled while isSubmitting, so the
        // role can't change while a sign-in is running.
        LoginRole.entries.filter { it.available }.forEach { option ->
            FilterChip(
                selected = option == role,
                onClick = { actions.onIntent(LoginIntent.RoleSelected(option)) },
                label = { Text(option.label) },
                enabled = !state.isSubmitting,
            )
        }
    }
    Text(
        "${role.title} · ${role.description}",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(20.dp))
    // Parents don't use the email form: they get one button to the claim screen, and the early
    // return skips the error banner, fields and sign-in button.
    if (role == LoginRole.Parent) {
        AppButton(text = "Set up with your code", onClick = actions.onParentClaim)
        return
    }
    // formError is a message for the whole form, shown above the fields and apart from the
    // per-field errors.
    state.formError?.let {
        AppBanner(it, AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
    }
    // ImeAction.Next moves focus on to the password field instead of closing the keyboard.
    AppTextField(
        value = state.email,
        onValueChange = { actions.onIntent(LoginIntent.EmailChanged(it)) },
        label = "Email",
        placeholder = "you@school.edu",
        leadingIcon = Icons.Outlined.Person,
        isError = state.emailError != null,
        error = state.emailError,
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Next,
    )
    Spacer(Modifier.height(20.dp))
    AppTextField(
        value = state.password,
        onValueChange = { actions.onIntent(LoginIntent.PasswordChanged(it)) },
        label = "Password",
        leadingIcon = Icons.Outlined.Lock,
        isError = state.passwordError != null,
        error = state.passwordError,
        isPassword = true,
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done,
    )
    // Forgot-password goes straight to the caller's callback, with no intent;
    // forgotPasswordButtonContent supplies its label.
    TextButton(onClick = actions.onForgotPassword, content = ComposableSingletons_LoginScreenKt.forgotPasswordButtonContent)
    Spacer(Modifier.height(8.dp))
    // Only sends Submit. While isSubmitting, the button shows "Signing in…" in its loading state.
    AppButton(
        text = "Sign in",
        onClick = { actions.onIntent(LoginIntent.Submit) },
        loading = state.isSubmitting,
        loadingText = "Signing in…",
    )
}

/** "New school? Set it up", shown only where school sign-up is offered. */
@Composable
private fun RegisterLink(actions: LoginActions) {
    // Draws nothing when the caller offers no school sign-up.
    val onRegister = actions.onRegister ?: return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("New school?", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        TextButton(onClick = onRegister, content = ComposableSingletons_LoginScreenKt.setUpButtonContent)
    }
}

/** Frames a preview in the app theme. */
@Composable
internal fun PreviewSurface(content: @Composable () -> Unit) {
    // The Column stacks several composables passed in one preview.
    AppTheme { Surface(color = MaterialTheme.colorScheme.background) { Column { content() } } }
}
