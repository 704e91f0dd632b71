/*
 * Renders the screen for editing a school's profile and relays every user action as an intent.
 * OrgProfileScreen collects state and one-off effects from the Koin-provided OrgProfileViewModel,
 * and it passes plain state and the view model's onIntent into OrgProfileContent.
 * OrgProfileContent shows a skeleton, a load error with a retry button, or the editable form. Each
 * field edit, a country choice, a picked logo and the save tap are each sent as their own
 * OrgProfileIntent. Nothing in this screen changes its own input values; what it shows comes back
 * through a new state.
 */
package online.renlenex.app.feature.organization

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.launch
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.RemoteImage
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OrgProfileScreen(
    onSaved: () -> Unit,
    onBack: () -> Unit,
    viewModel: OrgProfileViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen each time the view model publishes a new
    // OrgProfileState.
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so one collector starts when the screen enters composition and runs until it
    // leaves. Only the Saved effect is acted on; any other effect is consumed and ignored.
    LaunchedEffect(Unit) { viewModel.effects.collect { if (it is OrgProfileEffect.Saved) onSaved() } }
    // Handing down plain state and a callback keeps OrgProfileContent free of the view model,
    // which is what lets the previews below render it directly.
    OrgProfileContent(state, viewModel::onIntent, onBack)
}

@Composable
internal fun OrgProfileContent(
    state: OrgProfileState,
    onIntent: (OrgProfileIntent) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = { AppFormTopBar(title = "Edit school profile", onBack = onBack) },
        bottomBar = {
            if (!state.isLoading && state.loadError == null) {
                AppFormSubmitBar(
                    label = "Save profile",
                    onClick = { onIntent(OrgProfileIntent.Submit) },
                    isLoading = state.isSubmitting,
                    loadingLabel = "Saving…",
                    errorMessage = state.errorMessage,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order decides the view when flags overlap: if isLoading is true and loadError
            // is also set, the skeleton wins and the error stays hidden.
            when {
                state.isLoading -> AppFormSkeleton(sections = listOf("School", "Contact"))
                state.loadError != null -> Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppBanner(message = state.loadError, type = AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    // Retry only dispatches Load; the screen leaves this branch once the view
                    // model clears loadError or sets isLoading.
                    AppButton(
                        text = "Retry",
                        onClick = { onIntent(OrgProfileIntent.Load) },
                        variant = AppButtonVariant.Secondary,
                        fullWidth = false,
                    )
                }
                else -> ProfileForm(state, onIntent)
            }
        }
    }
}

@Composable
private fun ProfileForm(state: OrgProfileState, onIntent: (OrgProfileIntent) -> Unit) {
    // widthIn caps the column at APP_FORM_MAX_WIDTH before fillMaxWidth, so a wide screen gets a
    // centred column, via the parent Box's TopCenter alignment, and a narrow one gets full width.
    // The padding comes after verticalScroll, so it scrolls along with the fields.
    Column(
        modifier = Modifier
            .widthIn(max = APP_FORM_MAX_WIDTH)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AppFlatCard(modifier = Modifier.fillMaxWidth()) {
            Box(modifier = Modifier.padding(16.dp)) {
                // The name is passed so the placeholder can show its initial while no logo exists.
                LogoPicker(
                    logoUrl = state.logoUrl,
                    name = state.name,
                    isUploading = state.isUploadingLogo,
                    error = state.logoError,
                    onPick = { bytes -> onIntent(OrgProfileIntent.LogoPicked(bytes)) },
                )
            }
        }

        AppFormSection(title = "School") {
            // Each validated field shows its error exactly when the matching state error is
            // non-null; the same string is used as the error text.
            AppTextField(
                value = state.name,
                onValueChange = { onIntent(OrgProfileIntent.NameChanged(it)) },
                label = "Name",
                placeholder = "School name",
                isError = state.nameError != null,
                errorText = state.nameError,
            )
            AppTextField(
                value = state.tagline,
                onValueChange = { onIntent(OrgProfileIntent.TaglineChanged(it)) },
                label = "Tagline",
                placeholder = "e.g. Learning for life",
                isError = state.taglineError != null,
                errorText = state.taglineError,
            )
            // This field and Website have no error state here, so nothing on screen marks them
            // invalid.
            AppTextField(
                value = state.affiliationNo,
                onValueChange = { onIntent(OrgProfileIntent.AffiliationNoChanged(it)) },
                label = "Board affiliation no. (optional)",
                placeholder = "e.g. CBSE/1730125",
                // Printed on Transfer Certificates — a receiving school looks for it.
                supportingText = "Printed on Transfer Certificates. A receiving school looks for it.",
            )
        }

        AppFormSection(title = "Contact") {
            AppTextField(
                value = state.phone,
                onValueChange = { onIntent(OrgProfileIntent.PhoneChanged(it)) },
                label = "Phone",
                placeholder = "Phone no",
                keyboardType = KeyboardType.Phone,
                isError = state.phoneError != null,
                errorText = state.phoneError,
            )
            AppTextField(
                value = state.website,
                onValueChange = { onIntent(OrgProfileIntent.WebsiteChanged(it)) },
                label = "Website (optional)",
                placeholder = "Website URL",
                keyboardType = KeyboardType.Uri,
            )
            AppTextField(
                value = state.address,
                onValueChange = { onIntent(OrgProfileIntent.AddressChanged(it)) },
                label = "Address",
                placeholder = "Address",
                isError = state.addressError != null,
                errorText = state.addressError,
            )
            // Each country string serves as both the stored value and the displayed label.
            AppDropdownField(
                label = "Country",
                selectedValue = state.country,
                options = COUNTRIES.map { it to it },
                onSelected = { onIntent(OrgProfileIntent.CountryChanged(it)) },
            )
        }

        // Adds 8dp on top of the 14dp item spacing and the column's bottom padding, so the last
        // field does not sit flush against the save bar.
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun LogoPicker(
    logoUrl: String?,
    name: String,
    isUploading: Boolean,
    error: String?,
    onPick: (ByteArray) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The picker returns null when the user cancels, and then nothing is sent. readBytes suspends,
    // so it runs in the composition's scope; that scope is cancelled if LogoPicker leaves
    // composition mid-read. The whole image is read into memory before LogoPicked is dispatched.
    val launcher = rememberFilePickerLauncher(type = PickerType.Image, mode = PickerMode.Single) { file: PlatformFile? ->
        if (file != null) scope.launch { onPick(file.readBytes()) }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(contentAlignment = Alignment.Center) {
            // A blank URL counts as no logo, so "" or "  " shows the initial placeholder, not a
            // failed image load.
            if (!logoUrl.isNullOrBlank()) {
                RemoteImage(
                    url = logoUrl,
                    contentDescription = "Institute logo",
                    modifier = Modifier.size(64.dp).clip(RoundedCornerShape(16.dp)),
                )
            } else {
                LogoPlaceholder(name)
            }
            // The spinner is stacked in the centre of the Box, over the image or placeholder, only
            // while an upload is in progress.
            if (isUploading) CircularProgressIndicator(modifier = Modifier.size(26.dp))
        }
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("School logo", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
            // Disabled during an upload, so a second pick cannot start while one is pending. The
            // label follows the same blank check as the image.
            AppOutlinedPill(
                text = if (logoUrl.isNullOrBlank()) "Upload logo" else "Change logo",
                leadingIcon = Icons.Outlined.Upload,
                enabled = !isUploading,
                onClick = launcher::launch,
            )
            // The logo error is shown separately from the form's field errors and the submit
            // error.
            if (error != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = error,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

@Composable
private fun LogoPlaceholder(name: String) {
    val scheme = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(scheme.primary),
        contentAlignment = Alignment.Center,
    ) {
        // Leading spaces are trimmed before the first character is taken: "  sample school" shows
        // "S". An empty or all-space name has no first character and falls back to "?".
        Text(
            text = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = scheme.onPrimary,
        )
    }
}

/**
 * Renders the loaded form with a filled-in state and no-op callbacks; logoUrl is left unset, so
 * the initial placeholder appears.
 */
@Preview(widthDp = 400, heightDp = 950)
@Composable
private fun OrgProfilePreview() {
    AppTheme(darkTheme = false) {
        OrgProfileContent(
            state = OrgProfileState(
                name = "Sample Public School",
                tagline = "Learning for life",
                address = "1 Example Street",
                phone = "+910000000000",
            ),
            onIntent = {},
            onBack = {},
        )
    }
}

/**
 * Renders the failed-load branch: isLoading is false and loadError is set, so the banner and Retry
 * appear and the save bar is hidden.
 */
@Preview(widthDp = 400, heightDp = 950)
@Composable
private fun OrgProfileErrorPreview() {
    AppTheme(darkTheme = false) {
        OrgProfileContent(
            state = OrgProfileState(isLoading = false, loadError = "Couldn't load the profile. Check your connection."),
            onIntent = {},
            onBack = {},
        )
    }
}
