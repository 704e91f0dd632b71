/*
 * Shows the admission form, which also edits an existing student. AddStudentScreen gets its view
 * model from Koin, passing a missing class or student id as 0L, and the view model treats only ids
 * above 0 as given. It collects the view model's state, sends one-off effects to a collector built
 * from onCreated, and hands both to AddStudentContent. AddStudentContent reads only the state it
 * is given and turns every user action into an AddStudentIntent. GuardianSection and
 * DocumentsSection draw the two parent blocks and the document slots that repeat inside it.
 */
package online.renlenex.app.feature.students.add

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.feature.students.STUDENT_STATUSES
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppDateField
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PhotoUploadField
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Admit a student (into [preselectedClassId] when given) or, with [editStudentId], edit one.
 * [onCreated] gets the student's id once saved.
 */
@Composable
fun AddStudentScreen(
    onCreated: (Long) -> Unit,
    onBack: () -> Unit,
    preselectedClassId: Long? = null,
    editStudentId: Long? = null,
    viewModel: AddStudentViewModel = koinViewModel { parametersOf(preselectedClassId ?: 0L, editStudentId ?: 0L) },
) {
    // collectAsState recomposes the form each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, so effects are collected once for as long as this screen is
    // composed, and collection restarts only if a different view model is passed.
    LaunchedEffect(viewModel) { viewModel.effects.collect(CreatedEffectCollector(onCreated)) }
    AddStudentContent(state, viewModel::onIntent, onBack)
}

@Composable
fun AddStudentContent(
    state: AddStudentState,
    onIntent: (AddStudentIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Builds the change handler for one text field: text(Field.Email) returns a function that,
    // given "a@b", sends TextChanged(Field.Email, "a@b").
    val text = { field: Field -> { value: String -> onIntent(AddStudentIntent.TextChanged(field, value)) } }
    Scaffold(
        topBar = { AppFormTopBar(if (state.isEdit) "Edit student" else "Admit a student", onBack) },
        bottomBar = {
            if (!state.isLoadingStudent) {
                // While an edit is still loading the submit bar is left out, so Submit can only be
                // pressed once the form holds the loaded student.
                AppFormSubmitBar(if (state.isEdit) "Save changes" else "Admit student", { onIntent(AddStudentIntent.Submit) }, loading = state.isSubmitting)
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            // The spinner replaces the whole form while the student loads.
            if (state.isLoadingStudent) {
                AppLoadingBlock("Loading the student…")
                // return@Box ends the Box content here, so none of the fields are composed until
                // loading finishes.
                return@Box
            }
            Column(
                Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                (state.errorMessage ?: state.loadError)?.let { AppBanner(it, AppBannerType.Error) }
                AppFormSection("The student") {
                    // The picked image bytes go to the view model, which uploads them and then
                    // sets photoUrl.
                    PhotoUploadField(state.photoUrl, state.isUploadingPhoto, "Photo", onPick = { onIntent(AddStudentIntent.PhotoPicked(it)) })
                    AppTextField(state.studentName, text(Field.StudentName), label = "Full name", isError = state.studentNameError != null, error = state.studentNameError)
                    AppTextField(state.registrationNo, text(Field.RegistrationNo), label = "Registration no. (optional)", isError = state.registrationNoError != null, error = state.registrationNoError)
                    // The button shows the label of the chosen class, or "Choose a class" when
                    // classId is null or the classes have not loaded yet.
                    AppDropdownField(
                        label = "Class",
                        selected = state.classes.firstOrNull { it.id == state.classId }?.label ?: "Choose a class",
                        options = state.classes.map { it.label to it.id },
                        onSelect = { id: Long -> onIntent(AddStudentIntent.ClassChanged(id)) },
                        isError = state.classError != null, error = state.classError,
                        // Saving an edit keeps the class; a student moves class from the class page.
                        enabled = !state.isEdit,
                    )
                    AppDateField(state.admissionDate, text(Field.AdmissionDate), label = "Admission date")
                    // Only an edit shows the status choice; a new student keeps the status the
                    // state starts with.
                    if (state.isEdit) {
                        // A null selection sends nothing, so the status can never be cleared from
                        // here.
                        AppChoicePills("Status", STUDENT_STATUSES.map { it to it }, state.status, { it?.let { s -> onIntent(AddStudentIntent.StatusChanged(s)) } }, nullable = false)
                    }
                }
                AppFormSection("Details") {
                    AppDateField(state.dob, text(Field.Dob), label = "Date of birth", isError = state.dobError != null, errorMessage = state.dobError)
                    // Each option is labelled with its value lowercased and then capitalised, so
                    // "MALE" shows as "Male", while the raw value is what GenderChanged carries.
                    AppChoicePills("Gender", GENDERS.map { it.lowercase().replaceFirstChar(Char::uppercaseChar) to it }, state.gender, { onIntent(AddStudentIntent.GenderChanged(it)) })
                    // A dash shows while no religion is set, and a choice is sent as TextChanged,
                    // the same way typed fields are.
                    AppDropdownField(label = "Religion", selected = state.religion.ifBlank { "—" }, options = RELIGIONS.map { it to it }, onSelect = { r: String -> onIntent(AddStudentIntent.TextChanged(Field.Religion, r)) })
                    AppDropdownField(label = "Blood group", selected = state.bloodGroup.ifBlank { "—" }, options = BLOOD_GROUPS.map { it to it }, onSelect = { b: String -> onIntent(AddStudentIntent.TextChanged(Field.BloodGroup, b)) })
                    AppTextField(state.nationalId, text(Field.NationalId), label = "National ID")
                    AppSwitchRow("Orphan", state.isOrphan, { onIntent(AddStudentIntent.OrphanChanged(it)) })
                    AppTextField(state.previousSchool, text(Field.PreviousSchool), label = "Previous school")
                    AppTextField(state.previousRollNo, text(Field.PreviousRollNo), label = "Previous roll no.")
                    AppTextField(state.disability, text(Field.Disability), label = "Disability")
                    // The concession is free text and is not checked here or in the submit checks.
                    AppTextField(state.concession, text(Field.Concession), label = "Concession %")
                    AppTextField(state.notes, text(Field.Notes), label = "Notes")
                }
                AppFormSection("Contact") {
                    AppTextField(state.mobile, text(Field.Mobile), label = "Mobile", isError = state.mobileError != null, error = state.mobileError)
                    AppTextField(state.email, text(Field.Email), label = "Email", isError = state.emailError != null, error = state.emailError)
                    AppTextField(state.address, text(Field.Address), label = "Address")
                }
                // GuardianSection labels these entries by position, so they must stay in the order
                // name, mobile, national ID, occupation, education, profession, income. Only the
                // mobile entry carries an error.
                GuardianSection("Father", "FATHER", state.fatherGuardianId, onIntent, listOf(
                    Triple(state.fatherName, Field.FatherName, null), Triple(state.fatherMobile, Field.FatherMobile, state.fatherMobileError),
                    Triple(state.fatherNationalId, Field.FatherNationalId, null), Triple(state.fatherOccupation, Field.FatherOccupation, null),
                    Triple(state.fatherEducation, Field.FatherEducation, null), Triple(state.fatherProfession, Field.FatherProfession, null),
                    Triple(state.fatherIncome, Field.FatherIncome, null),
                ))
                GuardianSection("Mother", "MOTHER", state.motherGuardianId, onIntent, listOf(
                    Triple(state.motherName, Field.MotherName, null), Triple(state.motherMobile, Field.MotherMobile, state.motherMobileError),
                    Triple(state.motherNationalId, Field.MotherNationalId, null), Triple(state.motherOccupation, Field.MotherOccupation, null),
                    Triple(state.motherEducation, Field.MotherEducation, null), Triple(state.motherProfession, Field.MotherProfession, null),
                    Triple(state.motherIncome, Field.MotherIncome, null),
                ))
                // A single switch covers both parents. On edit it starts on when any loaded
                // guardian has opted in.
                AppSwitchRow("Parents agree to WhatsApp messages", state.whatsappConsent, { onIntent(AddStudentIntent.WhatsAppConsentChanged(it)) })
                DocumentsSection(state.documents, onIntent)
                // The admission fees section only appears for a new admission, because fees are
                // only billed at admission.
                if (!state.isEdit) {
                    AppFormSection("Admission fees") {
                        AppSwitchRow("Bill the admission fees now", state.billAdmissionFees, { onIntent(AddStudentIntent.BillAdmissionFeesChanged(it)) })
                        if (state.billAdmissionFees) {
                            // admissionCharges stays null until the preview for the chosen class
                            // arrives, so no line shows before then or after a failed preview. An
                            // empty list of heads reads "No one-time fees".
                            state.admissionCharges?.let { c ->
                                Text("${c.heads.joinToString(", ").ifBlank { "No one-time fees" }} · ${formatInrFull(c.amount)}", style = MaterialTheme.typography.bodySmall)
                            }
                        } else {
                            ComposableSingletonsAddStudentScreen.nothingBilledNote(this)
                        }
                    }
                }
            }
        }
    }
}

/** A parent's fields, by label: name, mobile, national ID, occupation, education, profession, income. */
@Composable
private fun GuardianSection(
    title: String,
    relation: String,
    linkedId: Long?,
    onIntent: (AddStudentIntent) -> Unit,
    fields: List<Triple<String, Field, String?>>,
) {
    // The labels are read by index, so fields may hold at most seven entries; an eighth would
    // throw IndexOutOfBoundsException.
    val labels = listOf("Name", "Mobile", "National ID", "Occupation", "Education", "Profession", "Income")
    AppFormSection(title) {
        // linkedId is set when a parent record was picked or loaded. Unlink drops only that link,
        // so the typed name and mobile stay in the form.
        if (linkedId != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Linked to an existing parent record", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                TextButton({ onIntent(AddStudentIntent.GuardianLinkCleared(relation)) }) { Text("Unlink") }
            }
        }
        // Each Triple is taken apart into the value shown, the Field to update and an optional
        // inline error.
        fields.forEachIndexed { i, (value, field, error) ->
            AppTextField(value, { onIntent(AddStudentIntent.TextChanged(field, it)) }, label = labels[i], isError = error != null, error = error)
        }
    }
}

/** The document slots: each shows its file once uploaded, or a button to choose one. */
@Composable
private fun DocumentsSection(documents: List<DocSlot>, onIntent: (AddStudentIntent) -> Unit) {
    AppFormSection("Documents") {
        // Each slot gets its own launcher that captures its index, so a picked file is sent back
        // to the slot it was chosen from.
        documents.forEachIndexed { index, slot ->
            val scope = rememberCoroutineScope()
            // Single mode returns one file, or null when the picker is dismissed, and a null file
            // sends nothing.
            val launcher = rememberFilePickerLauncher(type = PickerType.File(), mode = PickerMode.Single) { file ->
                if (file != null) {
                    // DocPickDelivery gets the file and a callback that turns its bytes and name
                    // into a DocumentPicked intent for this slot's index.
                    scope.launch { DocPickDelivery({ bytes, name -> onIntent(AddStudentIntent.DocumentPicked(index, bytes, name)) }, file).deliver() }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(slot.label)
                    Text(
                        when {
                            // The branches are checked in order: an upload in progress first, then
                            // the name of a picked file, then a stored file with no name, then
                            // nothing.
                            slot.uploading -> "Uploading…"
                            slot.fileName != null -> slot.fileName
                            slot.fileUrl != null -> "On file"
                            else -> "Not added"
                        },
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The button is disabled during an upload. The view model also ignores a pick for
                // a slot that is already uploading.
                TextButton({ launcher.launch() }, enabled = !slot.uploading) { Text(if (slot.fileUrl == null) "Choose file" else "Replace") }
            }
        }
    }
}
