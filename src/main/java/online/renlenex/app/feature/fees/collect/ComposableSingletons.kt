/*
 * Holds reusable composable lambdas for the family fee-collection sheet: two text labels and
 * preview content. Each preview lambda hands its matching content lambda to a Surface, and that
 * content renders FamilyCollectSheetContent from sample state with an intent handler that does
 * nothing.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFamilyCollectSheetKt {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
     * passed straight in as button content.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val addChargeText: @Composable () -> Unit = {
        Text("Add charge")
    }

    // Preview content: sample state with a no-op intent handler.
    internal val sheetPreviewContent: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState()) {}
    }

    /**
     * Surface gives the preview the theme's background and content colour.
     */
    internal val sheetPreview: @Composable () -> Unit = {
        Surface(content = sheetPreviewContent)
    }

    /**
     * Renders the same sample state as sheetPreviewContent.
     */
    internal val secondSheetPreviewContent: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState()) {}
    }

    internal val secondSheetPreview: @Composable () -> Unit = {
        Surface(content = secondSheetPreviewContent)
    }

    // Preview content: sample state showing a receipt.
    internal val receiptPreviewContent: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState().copy(receipt = sampleReceipt())) {}
    }

    internal val receiptPreview: @Composable () -> Unit = {
        Surface(content = receiptPreviewContent)
    }

    /**
     * copy replaces only the receipt, so the other sample fields stay as in the plain sheet
     * previews.
     */
    internal val secondReceiptPreviewContent: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState().copy(receipt = sampleReceipt())) {}
    }

    internal val secondReceiptPreview: @Composable () -> Unit = {
        Surface(content = secondReceiptPreviewContent)
    }
}
