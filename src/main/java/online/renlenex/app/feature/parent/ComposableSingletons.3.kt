package online.renlenex.app.feature.parent

import androidx.compose.runtime.Composable

// Shared preview content for the statement detail sheet: each body alone and wrapped in a Specimen.
internal object `ComposableSingletons$StatementDetailSheetKt` {
    internal val `lambda$-1584412025`: @Composable () -> Unit = {
        InvoiceBody(previewInvoice)
    }
    /**
     * Reads the invoice lambda above only when it runs, so the fields' declaration order does not
     * affect initialization.
     */
    internal val `lambda$1723909298`: @Composable () -> Unit = {
        Specimen(`lambda$-1584412025`)
    }
    internal val `lambda$562895900`: @Composable () -> Unit = {
        ReceiptBody(previewReceipt)
    }
    internal val `lambda$-423750073`: @Composable () -> Unit = {
        Specimen(`lambda$562895900`)
    }
    /**
     * Same invoice body as the first entry, as a separate lambda with its own Specimen wrapper.
     */
    internal val `lambda$1313517098`: @Composable () -> Unit = {
        InvoiceBody(previewInvoice)
    }
    internal val `lambda$-1621078699`: @Composable () -> Unit = {
        Specimen(`lambda$1313517098`)
    }
}
