/*
 * Renders confirmation dialogs for cancelling or reissuing an issued certificate, plus a sample
 * certificate and previews. Both dialogs are stateless: the caller owns the reason text, any error
 * and the working flag, gets edits through onReasonChange, and acts on onConfirm or onDismiss.
 * While working is true, outside dismissal, the reason field and the dismiss button are switched
 * off. The caller should set working for the length of the request and clear it afterwards. Only
 * the cancel dialog can show a reason error.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificateField
import online.renlenex.app.domain.model.CertificateSnapshot
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField

/**
 * Irreversible-action confirmations for issued certificates.
 */

/** Cancelling marks it cancelled in the register but never deletes it — the
 *  number is never reused. */
@Composable
fun CancelCertificateDialog(
    certificate: Certificate,
    reason: String,
    reasonError: String?,
    working: Boolean,
    onReasonChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Outside taps and back presses are ignored while working, so the dialog can't be closed
    // mid-request. It has no visible flag, so the caller hides it by no longer composing it.
    AlertDialogV2(
        onDismissRequest = { if (!working) onDismiss() },
        title = {
            Text("Cancel ${certificate.certificateNo}?", fontWeight = FontWeight.Bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // This warning appears before any input, so the user sees that cancelling is
                // permanent before typing a reason.
                AppBanner(
                    message = "It stays in the register, marked cancelled — " +
                        "never deleted. Its number won't be reused.",
                    type = AppBannerType.Warning,
                )
                // The error state comes only from reasonError. Any non-null string turns the field
                // to its error state and shows that string as supporting text, as in the error
                // preview with "A reason is required". This dialog doesn't check the reason before
                // calling onConfirm, so validation belongs to the caller.
                AppTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Reason",
                    placeholder = "Why is it being cancelled?",
                    isError = reasonError != null,
                    supportingText = reasonError,
                    enabled = !working,
                )
            }
        },
        confirmButton = {
            AppButton(
                text = "Cancel certificate",
                onClick = onConfirm,
                loading = working,
                loadingLabel = "Cancelling…",
            )
        },
        dismissButton = {
            AppButton(
                text = "Keep it",
                onClick = onDismiss,
                variant = AppButtonVariant.Text,
                enabled = !working,
            )
        },
    )
}

/** Reissue makes a new, separately-numbered DUPLICATE linked to the original;
 *  the original stays valid. */
@Composable
fun ReissueCertificateDialog(
    certificate: Certificate,
    reason: String,
    working: Boolean,
    onReasonChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // This uses the same dismissal guard as the cancel dialog. There is no error parameter, so
    // whatever reason holds, including an empty string, reaches the caller unchanged.
    AlertDialogV2(
        onDismissRequest = { if (!working) onDismiss() },
        title = {
            Text("Reissue ${certificate.certificateNo}?", fontWeight = FontWeight.Bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // This uses plain muted text rather than a warning banner, since the original
                // certificate stays valid.
                Text(
                    text = "A fresh certificate with its own number, linked to " +
                        "this one and marked DUPLICATE. The original stays valid.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The label marks the reason as optional, and the field has no error state. It is
                // only disabled while working.
                AppTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Reason (optional)",
                    placeholder = "e.g. parent lost the original",
                    enabled = !working,
                )
            }
        },
        confirmButton = {
            AppButton(
                text = "Reissue",
                onClick = onConfirm,
                loading = working,
                loadingLabel = "Reissuing…",
            )
        },
        dismissButton = {
            AppButton(
                text = "Not now",
                onClick = onDismiss,
                variant = AppButtonVariant.Text,
                enabled = !working,
            )
        },
    )
}

/**
 * This is a sample certificate for previews, internal so other previews in the module can use it.
 * Its snapshot repeats the top-level number, type label, dates and purpose. isDuplicate is false
 * to match a null reissueOfId, and the cancellation fields are empty to match isCancelled = false.
 */
internal fun previewCertificate() = Certificate(
    id = 1,
    certificateNo = "BC/2026-27/0042",
    type = "BONAFIDE",
    typeLabel = "Bonafide Certificate",
    personId = 1,
    studentId = 1,
    employeeId = null,
    subjectName = "Asha Verma",
    academicYear = "2026-27",
    issuedOn = "24 Jul 2026",
    purpose = "for a passport application",
    reissueOfId = null,
    cancelledAt = null,
    cancelReason = null,
    isCancelled = false,
    snapshot = CertificateSnapshot(
        certificateNo = "BC/2026-27/0042",
        typeLabel = "Bonafide Certificate",
        issuedOn = "24 Jul 2026",
        academicYear = "2026-27",
        purpose = "for a passport application",
        organizationName = "Springfield High",
        subjectName = "Asha Verma",
        subjectPhotoUrl = null,
        body = "This is to certify that Asha Verma is a bonafide student of Springfield High.",
        fields = listOf(CertificateField("Class", "8-A")),
        conductRemarks = null,
        isDuplicate = false,
    ),
)

/**
 * This preview shows the idle cancel dialog in the light theme, with an empty reason and no error.
 */
@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun CancelCertificateDialogPreview() {
    val cert = previewCertificate()
    AppTheme(darkTheme = false) {
        CancelCertificateDialog(cert, "", null, false, {}, {}, {})
    }
}

/**
 * This preview shows the dark theme with a reason error, so the error styling can be checked
 * against dark colours.
 */
@Preview(widthDp = 420, heightDp = 520)
@Composable
private fun CancelCertificateDialogErrorPreview() {
    val cert = previewCertificate()
    AppTheme(darkTheme = true) {
        CancelCertificateDialog(cert, "", "A reason is required", false, {}, {}, {})
    }
}

/**
 * This preview shows the idle reissue dialog. It is shorter than the cancel previews because there
 * is no banner.
 */
@Preview(widthDp = 420, heightDp = 480)
@Composable
private fun ReissueCertificateDialogPreview() {
    val cert = previewCertificate()
    AppTheme(darkTheme = false) {
        ReissueCertificateDialog(cert, "", false, {}, {}, {})
    }
}
