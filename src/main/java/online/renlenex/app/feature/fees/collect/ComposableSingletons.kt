package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Nothing is captured by these lambdas, so one shared instance per property serves every caller.
 */
internal object ComposableSingletonsFamilyCollectSheetKt {
    /**
     * The RowScope receiver lets this label fill a row-scoped content slot.
     */
    internal val `lambda$1989073328`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val `lambda$139597985`: @Composable () -> Unit = {
        Text("Add charge")
    }

    // Preview content: sample state with a no-op intent handler.
    internal val `lambda$-73617504`: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState()) {}
    }

    /**
     * Keep this below the lambda it wraps. Object properties initialize in declaration order, so a
     * reference to a later one would read null.
     */
    internal val `lambda$1051387995`: @Composable () -> Unit = {
        Surface(content = `lambda$-73617504`)
    }

    internal val `lambda$1587920714`: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState()) {}
    }

    internal val `lambda$-1977408891`: @Composable () -> Unit = {
        Surface(content = `lambda$1587920714`)
    }

    // Preview content: sample state showing a receipt.
    internal val `lambda$-269261258`: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState().copy(receipt = sampleReceipt())) {}
    }

    /**
     * Same ordering rule: the receipt preview lambda must already be initialized.
     */
    internal val `lambda$324613233`: @Composable () -> Unit = {
        Surface(content = `lambda$-269261258`)
    }

    internal val `lambda$1156791008`: @Composable () -> Unit = {
        FamilyCollectSheetContent(sampleState().copy(receipt = sampleReceipt())) {}
    }

    internal val `lambda$-2013170789`: @Composable () -> Unit = {
        Surface(content = `lambda$1156791008`)
    }
}
