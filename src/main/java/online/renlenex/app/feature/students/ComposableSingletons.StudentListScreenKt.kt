package online.renlenex.app.feature.students

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

// Sample receipt shown in a column, with no reference text and a no-op intent handler.
internal val receiptContentSample: @Composable () -> Unit = {
    Column {
        // Arguments are positional, so reordering ReceiptContent's parameters silently changes
        // this call.
        ReceiptContent(sampleReceipt(), null, {})
    }
}
