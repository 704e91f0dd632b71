/*
 * Holds three composable lambdas that each draw a certificate dialog from previewCertificate()
 * sample data with no-op callbacks, so no screen state is needed. The cancel dialog appears twice,
 * with and without a reason error, and the re-issue dialog once with a filled-in reason.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.runtime.Composable

/** Render-only previews of the cancel / re-issue dialogs; callbacks are no-ops. */
public object CertificateDialogsComposableSingletons {
    /**
     * An empty reason paired with a non-null reasonError shows the cancel dialog in its
     * failed-validation state.
     */
    internal var cancelDialogWithErrorPreview: @Composable () -> Unit = @Composable {
        CancelCertificateDialog(
            certificate = previewCertificate(),
            reason = "",
            reasonError = "Say why it's being cancelled — it stays on the record",
            working = false,
            onReasonChange = {},
            onConfirm = {},
            onDismiss = {},
        )
    }

    internal var cancelDialogPreview: @Composable () -> Unit = @Composable {
        CancelCertificateDialog(
            certificate = previewCertificate(),
            reason = "",
            reasonError = null,
            working = false,
            onReasonChange = {},
            onConfirm = {},
            onDismiss = {},
        )
    }

    /**
     * The re-issue dialog takes no reasonError parameter, so this one preview covers its only
     * input state.
     */
    internal var reissueDialogPreview: @Composable () -> Unit = @Composable {
        ReissueCertificateDialog(
            certificate = previewCertificate(),
            reason = "parent lost the original",
            working = false,
            onReasonChange = {},
            onConfirm = {},
            onDismiss = {},
        )
    }
}
