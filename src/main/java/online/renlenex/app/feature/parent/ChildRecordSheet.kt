/*
 * Shows a child's school record read-only. ChildRecordSheet puts the content in a modal bottom
 * sheet, and RecordSpecimen lays out nearly the same content on a plain surface for the previews.
 * Both start with RecordHeader for the avatar, name and class line, then build label and value
 * rows with ParentSheetRow and one GuardianRow per guardian. The only state is the remembered
 * sheet state and scroll state, and onDismiss is passed straight to ModalBottomSheetV2.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.Child
import online.renlenex.app.domain.model.ChildGuardian
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Sample child used by every preview below; the sparse preview copies it with an empty guardian
 * list.
 */
internal val previewChild = Child(
    studentId = 1,
    name = "Aarav Mehta",
    admissionNo = "ADM-2-00034",
    className = "5-B",
    photoUrl = null,
    rollNo = "12",
    campusName = "North Campus",
    dateOfBirth = "2015-03-03",
    admittedOn = "2024-04-12",
    guardians = listOf(
        ChildGuardian("Priya Mehta", "Mother", "+91 90000 00001"),
        ChildGuardian("Rohan Mehta", "Father", "+91 90000 00002"),
    ),
)

/**
 * Read-only bottom sheet with the child's record and the guardians on file.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChildRecordSheet(
    child: Child,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // skipPartiallyExpanded = true lets the sheet skip the half-open state, so the whole record is
    // shown at once.
    ModalBottomSheetV2(
        onDismiss = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // verticalScroll lets a long guardian list still fit on small screens.
        // navigationBarsPadding keeps the last line above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            RecordHeader(child)

            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A blank admission number is passed as null instead of an empty or whitespace
                // string.
                ParentSheetRow("Admission no", child.admissionNo.takeIf { it.isNotBlank() })
                ParentSheetRow(
                    "Admitted on",
                    isoToDisplayDate(child.admittedOn)
                )
                ParentSheetRow(
                    "Date of birth",
                    isoToDisplayDate(child.dateOfBirth)
                )
                ParentSheetRow("Campus", child.campusName)
            }

            // The divider, heading and rows are all left out when no guardians are on file, so the
            // sheet goes straight to the closing note.
            if (child.guardians.isNotEmpty()) {
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                Text(
                    "GUARDIANS ON RECORD",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                )
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    child.guardians.forEach { guardian -> GuardianRow(guardian) }
                }
            }

            // This closing note is always shown, whether or not the guardian section is present.
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            Text(
                "Something wrong here? Ask the school office to correct it.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** The child's identity block — shared between the live sheet and the specimen below. */
@Composable
private fun RecordHeader(child: Child) {
    // Centred column shared by the sheet and the specimen, so both show the same identity block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        PersonAvatar(
            name = child.name,
            imageUrl = child.photoUrl,
            size = 84.dp,
        )
        Text(
            child.name,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
        )
        // Missing parts are dropped before joining, so previewChild gives "Class 5-B · Roll 12", a
        // null roll gives just "Class 5-B", and both null give an empty string.
        val sub = listOfNotNull(child.className?.let { "Class $it" }, child.rollNo?.let { "Roll $it" })
            .joinToString(" · ")
        // When the string is empty, no Text is emitted, so no blank line is left under the name.
        if (sub.isNotEmpty()) Text(
            sub,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * One guardian row has a small avatar on the left, with the name above a relation and phone line.
 */
@Composable
private fun GuardianRow(guardian: ChildGuardian) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonAvatar(
            name = guardian.name,
            imageUrl = guardian.photoUrl,
            size = 36.dp,
        )
        // weight(1f) gives the text column all the width the 36dp avatar and the 12dp gap leave.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(guardian.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            // A blank relation is dropped, so the line becomes "Mother · +91 90000 00001", or only
            // the phone number when the relation is blank.
            val sub = listOfNotNull(guardian.relation.takeIf { it.isNotBlank() }, guardian.phone)
                .joinToString(" · ")
            Text(
                sub,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * The light and dark previews render the same specimen, so only the theme colours differ.
 */
@Preview
@Composable
private fun ChildRecordPreview() = AppTheme(darkTheme = false) { RecordSpecimen(previewChild) }

@Preview
@Composable
private fun ChildRecordDarkPreview() = AppTheme(darkTheme = true) { RecordSpecimen(previewChild) }

/**
 * Checks the layout with no guardians. The specimen still draws the guardian heading here.
 */
@Preview
@Composable
private fun ChildRecordSparsePreview() =
    AppTheme(darkTheme = false) { RecordSpecimen(previewChild.copy(guardians = emptyList())) }

/**
 * Renders the specimen at each font scale that FontScalePreviews defines, to check how text wraps.
 */
@FontScalePreviews
@Composable
private fun ChildRecordFontScalePreview() = AppTheme(darkTheme = false) { RecordSpecimen(previewChild) }

/**
 * The sheet's content laid out on a plain surface instead of a bottom sheet,
 * used by the previews.
 */
@Composable
internal fun RecordSpecimen(child: Child) {
    // Surface gives the preview the sheet's surface colour without a ModalBottomSheetV2 around it.
    Surface(color = MaterialTheme.colorScheme.surface) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            RecordHeader(child)
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Unlike the sheet, this passes the admission number as-is, blank or not.
                ParentSheetRow("Admission no", child.admissionNo)
                ParentSheetRow("Admitted on", isoToDisplayDate(child.admittedOn))
                ParentSheetRow("Date of birth", isoToDisplayDate(child.dateOfBirth))
                ParentSheetRow("Campus", child.campusName)
            }
            // This divider and the heading are drawn without checking whether any guardians exist.
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            Text(
                "GUARDIANS ON RECORD",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
            )
            // Guardian rows sit straight in the outer column, so they use its 16dp spacing, not
            // the sheet's 10dp. No scroll or closing note is added here.
            child.guardians.forEach { guardian -> GuardianRow(guardian) }
        }
    }
}
