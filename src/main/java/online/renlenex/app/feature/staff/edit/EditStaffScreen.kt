/*
 * Compose UI for editing an existing staff record, backed by a view model that Koin builds with
 * the employee id. EditStaffScreen collects the view model's state and one-off effects, and hands
 * both to the stateless EditStaffContent. EditStaffContent draws only from EditStaffState. It
 * sends field edits, photo picks, submit and retry back as EditStaffIntent values, and sends back
 * navigation to onBack. The screen shows a skeleton while loading, then an error banner with Retry
 * if loading failed, and otherwise a scrollable form whose field rows switch to two columns once
 * the available width reaches 600dp.
 */
package online.renlenex.app.feature.staff.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.feature.staff.EMPLOYEE_ROLES
import online.renlenex.app.feature.staff.EMPLOYEE_STATUSES
import online.renlenex.app.feature.staff.employeeNoLabel
import online.renlenex.app.feature.students.add.GENDERS
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.FieldRow
import online.renlenex.app.ui.component.PhotoUploadField
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Edit staff screen. The submit bar stays hidden until the record has loaded.
 */
@Composable
fun EditStaffScreen(
    employeeId: Long,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    viewModel: EditStaffViewModel = koinViewModel { parametersOf(employeeId) },
) {
    // Each new state emitted by the view model triggers recomposition of the content below.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted by recomposition; each Saved effect therefore calls onSaved exactly once.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is EditStaffEffect.Saved -> onSaved()
            }
        }
    }

    // The intent callback is a bound reference, so the content never touches the view model and
    // can be previewed with a plain state.
    EditStaffContent(
        state = state,
        onIntent = viewModel::onIntent,
        onBack = onBack,
    )
}

@Composable
fun EditStaffContent(
    state: EditStaffState,
    onIntent: (EditStaffIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Requires both conditions. For example, isLoading false with a non-null loadError gives ready
    // false, so there is no subtitle and no submit bar.
    val ready = !state.isLoading && state.loadError == null
    Scaffold(
        topBar = {
            AppFormTopBar(
                title = "Edit staff",
                onBack = onBack,
                subtitle = if (ready && state.employeeNo.isNotBlank()) employeeNoLabel(state.employeeNo) else null,
            )
        },
        bottomBar = {
            if (ready) {
                // During a photo upload the button is disabled and shows "Uploading…". During a
                // plain save it only shows busy with "Saving…", while enabled stays true.
                val uploading = state.isUploadingPhoto
                AppFormSubmitBar(
                    label = "Save changes",
                    onSubmit = { onIntent(EditStaffIntent.Submit) },
                    busyLabel = if (uploading) "Uploading…" else "Saving…",
                    enabled = !uploading,
                    busy = state.isSubmitting || uploading,
                    errorMessage = state.errorMessage,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .consumeWindowInsets(inner)
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Early return from the BoxWithConstraints lambda, so neither the error view nor the
            // form is composed. The skeleton's section titles match the two form sections below.
            if (state.isLoading) {
                AppFormSkeleton(sections = listOf("Who they are", "More details"))
                return@BoxWithConstraints
            }
            // Reached only after loading has finished. Retry re-sends Load, which routes back into
            // the isLoading branch above while the view model reloads.
            state.loadError?.let { loadError ->
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppBanner(message = loadError, type = AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    AppButton(
                        label = "Retry",
                        onClick = { onIntent(EditStaffIntent.Load) },
                        variant = AppButtonVariant.Secondary,
                    )
                }
                return@BoxWithConstraints
            }

            // maxWidth comes from BoxWithConstraints after scaffold and keyboard padding. For
            // example, the 900dp preview gives two-column rows, and a 400dp phone stacks fields.
            val wide = maxWidth >= 600.dp
            // Width is capped at APP_FORM_MAX_WIDTH and centred by the box's TopCenter alignment.
            // Scroll is applied before padding, so the padding scrolls with the content.
            Column(
                modifier = Modifier
                    .widthIn(max = APP_FORM_MAX_WIDTH)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The picked image goes to the view model as raw bytes. The field shows
                // state.photoUrl plus the upload flag, not a local copy.
                AppFormSection(title = "Who they are") {
                    PhotoUploadField(
                        photoUrl = state.photoUrl,
                        uploading = state.isUploadingPhoto,
                        label = "Photo",
                        onPick = { bytes -> onIntent(EditStaffIntent.PhotoPicked(bytes)) },
                    )
                    FieldRow(
                        twoColumn = wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // The error flag is derived from whether an error message exists,
                                // so the view model controls both through a single nullable field.
                                Tf(state.firstName, "First name *", "e.g. Priya", { onIntent(EditStaffIntent.FirstNameChanged(it)) }, isError = state.firstNameError != null, errorMessage = state.firstNameError)
                            },
                            {
                                Tf(state.lastName, "Last name", "e.g. Sharma", { onIntent(EditStaffIntent.LastNameChanged(it)) })
                            },
                        ),
                    )
                    FieldRow(
                        twoColumn = wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // Each role is both label and value. A blank designation shows a
                                // prompt instead of an empty box.
                                AppDropdownField(
                                    label = "Role",
                                    selectedText = state.designation.ifBlank { "Select a role" },
                                    options = EMPLOYEE_ROLES.map { it to it },
                                    onSelect = { onIntent(EditStaffIntent.DesignationChanged(it)) },
                                )
                            },
                            {
                                Tf(state.phone, "Mobile", "10-digit number", { onIntent(EditStaffIntent.PhoneChanged(it)) }, keyboardType = KeyboardType.Phone, isError = state.phoneError != null, errorMessage = state.phoneError)
                            },
                        ),
                    )
                    // allowClear is false and null selections are dropped, so the status can be
                    // changed but never emptied.
                    AppChoicePills(
                        label = "Status",
                        options = EMPLOYEE_STATUSES.map { it.titleCase() to it },
                        selected = state.status,
                        onSelect = { value -> if (value != null) onIntent(EditStaffIntent.StatusChanged(value)) },
                        allowClear = false,
                    )
                }

                AppFormSection(title = "More details") {
                    // Unlike status, the selection is passed through unchanged, so whatever the
                    // pills emit, including a cleared value, reaches GenderChanged.
                    AppChoicePills(
                        label = "Gender",
                        options = GENDERS.map { it.titleCase() to it },
                        selected = state.gender,
                        onSelect = { onIntent(EditStaffIntent.GenderChanged(it)) },
                    )
                    FieldRow(
                        twoColumn = wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // Both date fields follow the same pattern: value and error come
                                // from state, and every change becomes an intent.
                                AppDateField(value = state.dob, onValueChange = { onIntent(EditStaffIntent.DobChanged(it)) }, label = "Date of birth", isError = state.dobError != null, errorMessage = state.dobError)
                            },
                            {
                                AppDateField(value = state.joiningDate, onValueChange = { onIntent(EditStaffIntent.JoiningDateChanged(it)) }, label = "Joining date", isError = state.joiningDateError != null, errorMessage = state.joiningDateError)
                            },
                        ),
                    )
                    FieldRow(
                        twoColumn = wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                Tf(state.email, "Email", "name@example.com", { onIntent(EditStaffIntent.EmailChanged(it)) }, keyboardType = KeyboardType.Email, isError = state.emailError != null, errorMessage = state.emailError)
                            },
                            {
                                Tf(state.fatherOrHusbandName, "Father / husband name", "Next of kin", { onIntent(EditStaffIntent.FatherOrHusbandNameChanged(it)) })
                            },
                        ),
                    )
                    FieldRow(
                        twoColumn = wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // The row's field list is built by concatenation. When
                                // canSetSalary is false, the row holds only Experience.
                                Tf(state.experience, "Experience", "e.g. 5 years", { onIntent(EditStaffIntent.ExperienceChanged(it)) })
                            },
                        ) + if (state.canSetSalary) {
                            // Salary field only when the user may set it.
                            listOf<@Composable () -> Unit>(
                                {
                                    // Uses a decimal keyboard, but the text is passed on as typed;
                                    // any parsing happens outside this screen.
                                    Tf(state.monthlySalary, "Monthly salary", "e.g. 45000", { onIntent(EditStaffIntent.MonthlySalaryChanged(it)) }, keyboardType = KeyboardType.Decimal)
                                },
                            )
                        } else {
                            emptyList()
                        },
                    )
                    // Multi-line and placed outside any FieldRow, so it always spans the full form
                    // width.
                    Tf(state.address, "Home address", "Residential address", { onIntent(EditStaffIntent.AddressChanged(it)) }, singleLine = false)
                }

                // Only teachers carry qualifications and subjects.
                if (state.designation.equals("Teacher", ignoreCase = true)) {
                    // The match ignores case, so "teacher" also shows the section. Changing the
                    // role in the dropdown adds or removes the section on the next recomposition.
                    AppFormSection(title = "Teaching", subtitle = "Shown because the role is Teacher.") {
                        FieldRow(
                            twoColumn = wide,
                            fields = listOf<@Composable () -> Unit>(
                                {
                                    Tf(state.qualifications, "Qualification", "e.g. M.A, B.Ed", { onIntent(EditStaffIntent.QualificationsChanged(it)) })
                                },
                                {
                                    Tf(state.subjects, "Subjects", "Comma-separated, e.g. Maths, Science", { onIntent(EditStaffIntent.SubjectsChanged(it)) })
                                },
                            ),
                        )
                    }
                }

                // Extra room after the last section, added on top of the Column's 14dp spacing.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Thin wrapper that forwards to AppTextField with text-keyboard, single-line, no-error defaults,
 * so call sites only pass what differs.
 */
@Composable
private fun Tf(
    value: String,
    label: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    isError: Boolean = false,
    errorMessage: String? = null,
    enabled: Boolean = true,
) {
    AppTextField(
        label = label,
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        isError = isError,
        errorMessage = errorMessage,
        enabled = enabled,
        singleLine = singleLine,
        keyboardType = keyboardType,
    )
}

/**
 * Lowercases the whole string, then uppercases only the first character. For example, "ON LEAVE"
 * becomes "On leave".
 */
private fun String.titleCase(): String =
    lowercase().replaceFirstChar { it.uppercaseChar() }

/**
 * 900dp is above the 600dp threshold, so form rows render two-column whenever the default state
 * lets the form show.
 */
@Preview(widthDp = 900, heightDp = 1200)
@Composable
private fun EditStaffPreview() {
    AppTheme(darkTheme = false) {
        EditStaffContent(state = EditStaffState(), onIntent = {}, onBack = {})
    }
}
