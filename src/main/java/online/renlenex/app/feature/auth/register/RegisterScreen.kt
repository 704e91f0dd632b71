/*
 * Runs the two-step school sign-up. RegisterScreen collects RegisterViewModel state and passes its
 * effects to RegisterEffectCollector, which reports completion through onSubmitted. The window
 * size picks a compact, medium or expanded layout; medium and expanded both go through
 * WideRegister and differ only in form width. Each layout shows StepDots, a title and
 * RegisterForm, all driven by state.step, so moving between the school and login steps is purely a
 * state change. Field edits, Continue, Submit and the back-to-school button travel as
 * RegisterIntent values, while onBack leaves the flow.
 */
package online.renlenex.app.feature.auth.register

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationCity
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBackButton
import online.renlenex.app.ui.component.AuthPanel
import online.renlenex.app.ui.component.AuthPhonePage
import online.renlenex.app.ui.component.AuthTitle
import online.renlenex.app.ui.component.AuthTopBar
import online.renlenex.app.ui.component.AuthWidePage
import online.renlenex.app.ui.component.dismissKeyboardOnTap
import org.koin.compose.viewmodel.koinViewModel

/** Previews pass this in place of real system-bar insets. */
internal val NoInsets = PaddingValues(0.dp)

/** Preview state: the school step, filled in. */
internal val SchoolTyped = RegisterState(schoolName = "Brightside Academy", campusName = "Main Campus")

/** Preview state: the login step, filled in. */
internal val LoginTyped = SchoolTyped.copy(
    step = RegisterStep.Login,
    email = "office@brightside.example",
    password = "schoolpass",
    confirmPassword = "schoolpass",
)

/**
 * Start a school: its name first, then the login. Compact windows stack the form; medium and
 * expanded ones use the wide page, expanded with a wider form.
 */
@Composable
fun RegisterScreen(
    onSubmitted: (schoolNamed: Boolean) -> Unit,
    onBack: () -> Unit,
    viewModel: RegisterViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Started once for the screen's lifetime; the collector is given onSubmitted, whose
    // schoolNamed flag it passes on.
    LaunchedEffect(Unit) { viewModel.effects.collect(RegisterEffectCollector(onSubmitted)) }

    // The Scaffold's content padding is unused: horizontal safe-drawing insets pad the box, and
    // vertical ones are handed to the page layouts as barInsets.
    Scaffold { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .dismissKeyboardOnTap()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
        ) {
            val barInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical).asPaddingValues()
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Measured inside the horizontal insets. Each WindowSize has its own entry point
                // below so the medium and expanded forms can differ in width.
                val size = windowSizeFor(maxWidth, maxHeight)
                // imePadding shrinks the page while the keyboard is open, keeping the form above
                // it.
                Box(modifier = Modifier.fillMaxSize().imePadding()) {
                    when (size) {
                        WindowSize.Compact -> CompactRegister(state, barInsets, viewModel::onIntent, onBack)
                        WindowSize.Medium -> MediumRegister(state, barInsets, viewModel::onIntent, onBack)
                        WindowSize.Expanded -> ExpandedRegister(state, barInsets, viewModel::onIntent, onBack)
                    }
                }
            }
        }
    }
}

/**
 * The heading text follows the step. The overline counts from 1: a step with ordinal 0 reads "Step
 * 1 of N", where N is the number of RegisterStep entries, so adding an entry updates both numbers.
 */
@Composable
private fun RegisterTitle(state: RegisterState, large: Boolean = false) = AuthTitle(
    title = if (state.step == RegisterStep.School) "Set up your school" else "Create your login",
    subtitle = AnnotatedString(
        if (state.step == RegisterStep.School) "What is your school called? You can change this later."
        else "You'll sign in with this email as the school's admin.",
    ),
    largeTitle = large,
    overline = "Step ${state.step.ordinal + 1} of ${RegisterStep.entries.size}",
    icon = { Icon(Icons.Outlined.School, contentDescription = null) },
)

/**
 * The phone layout has no top bar, so an explicit back button leads out to sign-in above the step
 * dots.
 */
@Composable
internal fun CompactRegister(
    state: RegisterState,
    insets: PaddingValues,
    onEvent: (RegisterIntent) -> Unit,
    onBack: () -> Unit,
) {
    AuthPhonePage(
        barInsets = insets,
        content = {
            AuthBackButton(onClick = onBack, label = "Back to sign in")
            StepDots(state.step)
            RegisterTitle(state)
            AuthPanel(topSpacing = 0.dp) { RegisterForm(state, onEvent) }
        },
    )
}

/**
 * Medium windows cap the form at 480 dp, the same width the login screen uses below its expanded
 * threshold.
 */
@Composable
internal fun MediumRegister(
    state: RegisterState,
    insets: PaddingValues,
    onEvent: (RegisterIntent) -> Unit,
    onBack: () -> Unit,
) = WideRegister(state, insets, onEvent, onBack, formMaxWidth = 480.dp)

/**
 * Expanded windows get a 584 dp form, matching the wider login form.
 */
@Composable
internal fun ExpandedRegister(
    state: RegisterState,
    insets: PaddingValues,
    onEvent: (RegisterIntent) -> Unit,
    onBack: () -> Unit,
) = WideRegister(state, insets, onEvent, onBack, formMaxWidth = 584.dp)

@Composable
private fun WideRegister(
    state: RegisterState,
    insets: PaddingValues,
    onEvent: (RegisterIntent) -> Unit,
    onBack: () -> Unit,
    formMaxWidth: Dp,
) {
    // The wide page puts the way out in the top bar as "Already registered? Sign in", calling the
    // same onBack as the compact back button.
    AuthWidePage(
        barInsets = insets,
        formMaxWidth = formMaxWidth,
        topBar = { AuthTopBar("Already registered?", "Sign in", onBack) },
        content = {
            StepDots(state.step)
            RegisterTitle(state, large = true)
            AuthPanel(panelPadding = 28.dp, topSpacing = 0.dp) { RegisterForm(state, onEvent) }
        },
    )
}

/** One dot per step: done, current, or still to do. */
@Composable
private fun StepDots(step: RegisterStep) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        RegisterStep.entries.forEach { s ->
            val dot = when {
                s == step -> DotState.Current
                s.ordinal < step.ordinal -> DotState.Done
                else -> DotState.Todo
            }
            val colors = MaterialTheme.colorScheme
            // An empty Surface serves as the dot. Done and Current share the primary colour, so
            // only the larger size marks the current step.
            Surface(
                modifier = Modifier.size(if (dot == DotState.Current) 10.dp else 8.dp),
                shape = CircleShape,
                color = if (dot == DotState.Todo) colors.outlineVariant else colors.primary,
            ) {}
        }
    }
}

@Composable
private fun RegisterForm(state: RegisterState, onEvent: (RegisterIntent) -> Unit) {
    // The general error shows above the fields on either step.
    state.generalError?.let {
        AppBanner(it, AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
    }
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        // Only the current step's fields are composed; both steps' values live in RegisterState
        // rather than in the fields.
        when (state.step) {
            RegisterStep.School -> {
                AppTextField(
                    value = state.schoolName,
                    onValueChange = { onEvent(RegisterIntent.SchoolNameChanged(it)) },
                    label = "School name",
                    placeholder = "Brightside Academy",
                    leadingIcon = Icons.Outlined.School,
                    isError = state.schoolNameError != null,
                    error = state.schoolNameError,
                    imeAction = ImeAction.Next,
                )
                // The branch name is optional, so it has no error display.
                AppTextField(
                    value = state.campusName,
                    onValueChange = { onEvent(RegisterIntent.CampusNameChanged(it)) },
                    label = "Branch name (optional)",
                    placeholder = "Main Campus",
                    leadingIcon = Icons.Outlined.LocationCity,
                    imeAction = ImeAction.Done,
                )
                // Continue only sends the intent; whether the step moves on shows up as a new
                // state.step or a schoolNameError.
                AppButton(text = "Continue", onClick = { onEvent(RegisterIntent.Continue) })
            }
            RegisterStep.Login -> {
                AppTextField(
                    value = state.email,
                    onValueChange = { onEvent(RegisterIntent.EmailChanged(it)) },
                    label = "Email",
                    placeholder = "you@school.edu",
                    leadingIcon = Icons.Outlined.Person,
                    isError = state.emailError != null,
                    error = state.emailError,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                )
                // Only the placeholder mentions the 8-character rule here; a rejected password
                // appears through passwordError.
                AppTextField(
                    value = state.password,
                    onValueChange = { onEvent(RegisterIntent.PasswordChanged(it)) },
                    label = "Password",
                    placeholder = "At least 8 characters",
                    leadingIcon = Icons.Outlined.Lock,
                    isError = state.passwordError != null,
                    error = state.passwordError,
                    isPassword = true,
                    keyboardType = KeyboardType.Password,
                )
                // A mismatch or other problem with the second entry appears through
                // confirmPasswordError.
                AppTextField(
                    value = state.confirmPassword,
                    onValueChange = { onEvent(RegisterIntent.ConfirmPasswordChanged(it)) },
                    label = "Confirm password",
                    leadingIcon = Icons.Outlined.Lock,
                    isError = state.confirmPasswordError != null,
                    error = state.confirmPasswordError,
                    isPassword = true,
                    keyboardType = KeyboardType.Password,
                )
                // The code field stays hidden until showRegistrationCode is set, and then it takes
                // the place of the button that asks for it.
                if (state.showRegistrationCode) {
                    AppTextField(
                        value = state.registrationCode,
                        onValueChange = { onEvent(RegisterIntent.RegistrationCodeChanged(it)) },
                        label = "Registration code",
                        imeAction = ImeAction.Done,
                    )
                } else {
                    AppButton(
                        text = "I have a registration code",
                        onClick = { onEvent(RegisterIntent.ShowRegistrationCode) },
                        variant = AppButtonVariant.Text,
                    )
                }
                // Shows "Setting up…" in its loading state while isSubmitting.
                AppButton(
                    text = "Create school",
                    onClick = { onEvent(RegisterIntent.Submit) },
                    loading = state.isSubmitting,
                    loadingText = "Setting up…",
                )
                // Disabled while submitting, so the step can't switch back during a running
                // submit.
                AppButton(
                    text = "Back to school name",
                    onClick = { onEvent(RegisterIntent.BackToSchool) },
                    variant = AppButtonVariant.Text,
                    enabled = !state.isSubmitting,
                )
            }
        }
    }
}

/** Frames a preview in the app theme. */
@Composable
internal fun PreviewSurface(content: @Composable () -> Unit) {
    // The Column stacks several composables passed in one preview.
    AppTheme { Surface(color = MaterialTheme.colorScheme.background) { Column { content() } } }
}
