/*
 * Shows store sheets in the IDE preview pane, each one drawn inside the same themed column. Every
 * callback is an empty lambda, so the previews show layout only and react to no tap. The three
 * picker previews differ only in view mode, cart lines, theme and height. Totals and button
 * amounts are fixed strings and are not worked out from the cart.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreHolding
import online.renlenex.app.domain.model.StorePurchaseLineView
import online.renlenex.app.domain.model.StoreSwapOption
import online.renlenex.app.theme.AppTheme

/**
 * The content lambda runs in ColumnScope, so callers can use column-only modifiers such as weight.
 * Passing dark = true switches AppTheme to its dark scheme.
 */
@Composable
private fun SheetPlate(dark: Boolean = false, content: @Composable ColumnScope.() -> Unit) = AppTheme(dark) {
    // Fills the whole preview frame and paints it in the theme's surface colour. Children sit 20dp
    // in from the edges, with 14dp between them.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        content()
    }
}

@Preview(widthDp = 390, heightDp = 760)
@Composable
fun StorePickerListPreview() = SheetPlate {
    // The shelfLabel lambda casts its argument to StoreItemView, and any other type throws
    // ClassCastException. A null size gives "Qty 2", while size M gives "Size M · Qty 2". The
    // subtitle falls back to "All classes" when classLabel is null.
    StorePickerPanel(
        state = pickerState,
        view = StorePickerView.LIST,
        cart = listOf(
            CartLine("ITEM-1", "School shirt", "Class 3", 2, "180.00"),
            CartLine("ITEM-3", "Map book", null, 1, "120.00"),
        ),
        shelfLabel = {
            val s = (it as StoreItemView).size
            if (s == null) "Qty ${it.qty}" else "Size $s · Qty ${it.qty}"
        },
        subtitle = { it.classLabel ?: "All classes" },
        totalLabel = "₹ 1420.00",
        filled = true,
        onOpenPicker = {},
        onShop = { _, _ -> },
        onSetQty = { _, _ -> },
        onPickKit = {},
        onClear = {},
        onClose = {},
        onCount = {},
    )
}

@Preview(widthDp = 390, heightDp = 760)
@Composable
fun StorePickerItemPreview() = SheetPlate {
    // With one cart line, the fixed total "₹ 650.00" equals that line's amount.
    StorePickerPanel(
        state = pickerState,
        view = StorePickerView.LIST,
        cart = listOf(CartLine("ITEM-12", "Sweater", "Class 5", 1, "650.00")),
        shelfLabel = {
            val s = (it as StoreItemView).size
            if (s == null) "Qty ${it.qty}" else "Size $s · Qty ${it.qty}"
        },
        subtitle = { it.classLabel ?: "All classes" },
        totalLabel = "₹ 650.00",
        filled = true,
        onOpenPicker = {},
        onShop = { _, _ -> },
        onSetQty = { _, _ -> },
        onPickKit = {},
        onClear = {},
        onClose = {},
        onCount = {},
    )
}

@Preview(widthDp = 390, heightDp = 900)
@Composable
fun StorePickerKitPreview() = SheetPlate(dark = true) {
    // Uses the KITS view in dark theme with a 900dp frame. The fixed total matches 1450.50 +
    // 380.00 = 1830.50.
    StorePickerPanel(
        state = pickerState,
        view = StorePickerView.KITS,
        cart = listOf(
            CartLine("KIT-2", "Class 5 Kit", "Class 5", 1, "1450.50"),
            CartLine("KIT-4", "Sports Pack", null, 1, "380.00"),
        ),
        shelfLabel = {
            val s = (it as StoreItemView).size
            if (s == null) "Qty ${it.qty}" else "Size $s · Qty ${it.qty}"
        },
        subtitle = { it.classLabel ?: "All classes" },
        totalLabel = "₹ 1830.50",
        filled = true,
        onOpenPicker = {},
        onShop = { _, _ -> },
        onSetQty = { _, _ -> },
        onPickKit = {},
        onClear = {},
        onClose = {},
        onCount = {},
    )
}

@Preview(widthDp = 390, heightDp = 900)
@Composable
fun StoreItemFormPreview() = SheetPlate {
    // Opens the item form in ADD mode.
    StoreItemForm(mode = StoreFormMode.ADD, grades = StoreSamples.grades, onBack = {}, onSubmit = {})
}

@Preview(widthDp = 390, heightDp = 800)
@Composable
fun StoreReceivePreview() = SheetPlate {
    // This inner column keeps the title, panel and button 14dp apart as one child of the outer
    // column.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Receive stock", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface)
        StoreReceivePanel(state = pickerState, onShop = { _, _ -> }, onCount = {})
        // The amount in the button label is typed in and is not read from pickerState.
        Button(onClick = {}, modifier = Modifier.fillMaxWidth()) { Text("Add items (₹ 320.00)") }
    }
}

@Preview(widthDp = 390, heightDp = 700)
@Composable
fun StoreCountPreview() = SheetPlate {
    // onConfirm always returns true, so the dialog is shown as if every confirm were accepted.
    StoreCountDialog(itemName = "School shirt", step = "1", onCountChange = {}, onConfirm = { true }, onDismiss = {})
}

@Preview(widthDp = 390, heightDp = 900)
@Composable
fun StoreKitFormPreview() = SheetPlate {
    StoreKitForm(grades = StoreSamples.grades, onBack = {}, onSubmit = {})
}

@Preview(widthDp = 390, heightDp = 700)
@Composable
fun StudentStorePreview() = SheetPlate {
    // Uses samplePurchases as the purchase list, with empty back and change handlers.
    StudentStorePanel(purchases = samplePurchases, onBack = {}, onChange = {})
}
