/*
 * Renders the add-employee form and sends each field edit to a view model as an intent.
 * AddStaffScreen collects the view model's state and passes its one-shot effects to onCreated. It
 * then hands the state and the intent callback to AddStaffContent, which takes everything it shows
 * as parameters. The form reads only AddStaffState: field values, per-field error messages, upload
 * and submit flags, and whether salary may be set. The layout adapts to the available width
 * through a flag passed to each FieldRow, and to the chosen role, which reveals a Teaching section
 * for Teacher.
 */
package online.renlenex.app.feature.staff.add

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
import online.renlenex.app.feature.students.add.GENDERS
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.FieldRow
import online.renlenex.app.ui.component.PhotoUploadField
import org.koin.compose.viewmodel.koinViewModel

/**
 * Add a school employee.
 */
@Composable
fun AddStaffScreen(
    onCreated: (employeeId: String) -> Unit,
    onBack: () -> Unit,
    viewModel: AddStaffViewModel = koinViewModel(),
) {
    // collectAsState turns the view model's state flow into Compose state, so each new
    // AddStaffState snapshot recomposes the form; `by` unwraps it to a plain value.
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so the effects flow is collected once while this screen is in composition and
    // is not restarted on recomposition. The collector hands on only the Created effect.
    LaunchedEffect(Unit) { viewModel.effects.collect(AddStaffCreatedCollector(onCreated)) }
    // Passing viewModel::onIntent rather than the view model keeps the content free of any view
    // model dependency, which lets the preview supply an empty lambda.
    AddStaffContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

/**
 * Draws the form from one AddStaffState snapshot and reports every edit through onIntent; the only
 * thing it remembers itself is the scroll position.
 */
@Composable
fun AddStaffContent(
    state: AddStaffState,
    onIntent: (AddStaffIntent) -> Unit,
    onBack: () -> Unit,
) {
    // A case-insensitive match, so "teacher" or "TEACHER" shows the Teaching section as well; any
    // other role, including a blank one, hides it.
    val teacherExtras = state.designation.equals("Teacher", ignoreCase = true)
    // The submit bar shows progress while saving or while a photo uploads, but it is disabled only
    // during the upload. For example, with isUploadingPhoto true it reads "Uploading…" whatever
    // isSubmitting is. WindowInsets(0) stops Scaffold from adding system insets itself. The body
    // then consumes the scaffold padding and applies imePadding, so the keyboard shrinks the form
    // instead of covering it.
    Scaffold(
        topBar = {
            AppFormTopBar(
                title = "Add staff",
                onBack = onBack,
                trailingHint = "Employee no. is given on save",
            )
        },
        bottomBar = {
            AppFormSubmitBar(
                label = "Save staff",
                onSubmit = { onIntent(AddStaffIntent.Submit) },
                isSubmitting = state.isSubmitting || state.isUploadingPhoto,
                enabled = !state.isUploadingPhoto,
                loadingLabel = if (state.isUploadingPhoto) "Uploading…" else "Saving…",
                errorMessage = state.errorMessage,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding).imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // maxWidth is measured after the scaffold padding is applied, so the 600dp threshold
            // applies to the space the form actually gets, not to the full screen width.
            val wide = maxWidth >= 600.dp
            // The column is capped at APP_FORM_MAX_WIDTH and centred by the box's TopCenter
            // alignment. verticalScroll comes before padding, so the padding scrolls with the
            // content rather than staying fixed at the edges.
            Column(
                modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxWidth()
                    .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Labels ending in an asterisk mark the required fields; any error text shown
                // below a field comes only from the matching *Error property in state.
                AppFormSection(
                    "Who they are",
                ) {
                    // Picking a photo only emits PhotoPicked. The isUploadingPhoto flag that
                    // follows drives both this field's progress display and the submit bar's
                    // disabled state.
                    PhotoUploadField(
                        photoUrl = state.photoUrl,
                        uploading = state.isUploadingPhoto,
                        label = "Photo",
                        onPick = { onIntent(AddStaffIntent.PhotoPicked(it)) },
                    )
                    FieldRow(
                        wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // isError is derived from whether the message is non-null, so a
                                // single nullable string controls both the error styling and the
                                // text.
                                Tf(
                                    value = state.firstName,
                                    label = "First name *",
                                    placeholder = "e.g. Priya",
                                    onValueChange = { onIntent(AddStaffIntent.FirstNameChanged(it)) },
                                    isError = state.firstNameError != null,
                                    errorMessage = state.firstNameError,
                                )
                            },
                            {
                                Tf(
                                    value = state.lastName,
                                    label = "Last name",
                                    placeholder = "e.g. Sharma",
                                    onValueChange = { onIntent(AddStaffIntent.LastNameChanged(it)) },
                                )
                            },
                        ),
                    )
                    FieldRow(
                        wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // A blank designation shows the prompt text in its place. Each
                                // role is paired with itself, so the string shown is the same
                                // string passed to DesignationChanged.
                                val designationValue = state.designation.ifBlank { "Select a role" }
                                AppDropdownField(
                                    label = "Role *",
                                    value = designationValue,
                                    options = EMPLOYEE_ROLES.map { it to it },
                                    onSelected = { onIntent(AddStaffIntent.DesignationChanged(it)) },
                                )
                            },
                            {
                                // The phone keyboard is only an input hint, so any text still
                                // reaches PhoneChanged; problems surface only through phoneError.
                                Tf(
                                    value = state.phone,
                                    label = "Mobile",
                                    placeholder = "10-digit number",
                                    onValueChange = { onIntent(AddStaffIntent.PhoneChanged(it)) },
                                    keyboardType = KeyboardType.Phone,
                                    isError = state.phoneError != null,
                                    errorMessage = state.phoneError,
                                )
                            },
                        ),
                    )
                }
                AppFormSection(
                    "More details",
                ) {
                    // Only the displayed label is title-cased; the selected value stays the raw
                    // GENDERS entry. For example, a value such as "female" appears as "Female",
                    // but GenderChanged still receives "female".
                    AppChoicePills(
                        label = "Gender",
                        options = GENDERS.map { it.titleCase() to it },
                        selected = state.gender,
                        onSelected = { onIntent(AddStaffIntent.GenderChanged(it)) },
                    )
                    FieldRow(
                        wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                // Each date field has its own error property, so an invalid date
                                // of birth does not mark the joining date as wrong.
                                AppDateField(
                                    value = state.dob,
                                    onValueChange = { onIntent(AddStaffIntent.DobChanged(it)) },
                                    label = "Date of birth",
                                    isError = state.dobError != null,
                                    errorMessage = state.dobError,
                                )
                            },
                            {
                                AppDateField(
                                    value = state.joiningDate,
                                    onValueChange = { onIntent(AddStaffIntent.JoiningDateChanged(it)) },
                                    label = "Joining date",
                                    isError = state.joiningDateError != null,
                                    errorMessage = state.joiningDateError,
                                )
                            },
                        ),
                    )
                    FieldRow(
                        wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                Tf(
                                    value = state.email,
                                    label = "Email",
                                    placeholder = "name@example.com",
                                    onValueChange = { onIntent(AddStaffIntent.EmailChanged(it)) },
                                    keyboardType = KeyboardType.Email,
                                    isError = state.emailError != null,
                                    errorMessage = state.emailError,
                                )
                            },
                            {
                                Tf(
                                    value = state.fatherOrHusbandName,
                                    label = "Father / husband name",
                                    placeholder = "Next of kin",
                                    onValueChange = { onIntent(AddStaffIntent.FatherOrHusbandNameChanged(it)) },
                                )
                            },
                        ),
                    )
                    // Experience is always present. Salary is appended only when canSetSalary is
                    // true, so this row holds either one field or two.
                    FieldRow(
                        wide,
                        fields = listOf<@Composable () -> Unit>(
                            {
                                Tf(
                                    value = state.experience,
                                    label = "Experience",
                                    placeholder = "e.g. 5 years",
                                    onValueChange = { onIntent(AddStaffIntent.ExperienceChanged(it)) },
                                )
                            },
                        ) + if (state.canSetSalary) {
                            listOf<@Composable () -> Unit>(
                                {
                                    // A Decimal keyboard allows a fractional amount; the text goes
                                    // to the view model unparsed.
                                    Tf(
                                        value = state.monthlySalary,
                                        label = "Monthly salary",
                                        placeholder = "e.g. 45000",
                                        onValueChange = { onIntent(AddStaffIntent.MonthlySalaryChanged(it)) },
                                        keyboardType = KeyboardType.Decimal,
                                    )
                                },
                            )
                        } else {
                            emptyList()
                        },
                    )
                    // The address sits outside any FieldRow, so it spans the full column width.
                    // singleLine = false lets it grow over several lines.
                    Tf(
                        value = state.address,
                        label = "Home address",
                        placeholder = "Residential address",
                        onValueChange = { onIntent(AddStaffIntent.AddressChanged(it)) },
                        singleLine = false,
                    )
                }
                // The Teaching section leaves composition entirely whenever the role stops
                // matching Teacher.
                if (teacherExtras) {
                    AppFormSection(
                        "Teaching",
                        subtitle = "Shown because the role is Teacher.",
                    ) {
                        FieldRow(
                            wide,
                            fields = listOf<@Composable () -> Unit>(
                                {
                                    Tf(
                                        value = state.qualifications,
                                        label = "Qualification",
                                        placeholder = "e.g. M.A, B.Ed",
                                        onValueChange = { onIntent(AddStaffIntent.QualificationsChanged(it)) },
                                    )
                                },
                                {
                                    // Subjects are kept as one free-text string; the
                                    // comma-separated format is only suggested by the placeholder.
                                    Tf(
                                        value = state.subjects,
                                        label = "Subjects",
                                        placeholder = "Comma-separated, e.g. Maths, Science",
                                        onValueChange = { onIntent(AddStaffIntent.SubjectsChanged(it)) },
                                    )
                                },
                            ),
                        )
                    }
                }
                // Adds a trailing gap after the last section, on top of the 14dp spacing, so the
                // final field does not sit right against the bottom bar.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/** Thin wrapper over [AppTextField] with the defaults this form uses. */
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
    // Value and onValueChange are passed by position and the rest by name, so every default
    // declared on Tf is always forwarded explicitly to AppTextField.
    AppTextField(value, onValueChange, label = label, placeholder = placeholder,
        isError = isError, errorMessage = errorMessage, enabled = enabled,
        singleLine = singleLine, keyboardType = keyboardType)
}

/**
 * The whole string is lowercased before the first character is uppercased, so "mALE" becomes
 * "Male". Only the first character is uppercased, so "non binary" becomes "Non binary".
 */
private fun String.titleCase(): String =
    lowercase().replaceFirstChar { it.uppercaseChar() }

/**
 * At 900dp the preview exceeds the 600dp threshold and shows the wide layout. It uses the default
 * AddStaffState and a no-op intent handler, so nothing in it reacts to input.
 */
@Preview(widthDp = 900, heightDp = 1200)
@Composable
private fun AddStaffPreview() {
    AppTheme(false) { AddStaffContent(state = AddStaffState(), onIntent = {}, onBack = {}) }
}
