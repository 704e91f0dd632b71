/*
 * Renders each store screen body with fixed sample state so it can be drawn without live data.
 * Each value is a composable lambda with a ColumnScope receiver, so it can only be invoked inside
 * a Column. All of them pass a remembered no-op intent handler, which ignores every intent and
 * keeps the same instance across recompositions. Most of them build their state from shared
 * samples (pickerState, StoreSamples, samplePurchases).
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.StoreSizeDraft

internal object ComposableSingletonsStorePreviewsKt {
  val itemPickerPreview: @Composable ColumnScope.() -> Unit = {
    PickerBody(state = pickerState, onIntent = remember { { _ -> } })
  }

  /**
   * Copies pickerState and changes only itemId, variantId and qty, so this case differs from the
   * unselected one in those three fields alone.
   */
  val selectedItemPickerPreview: @Composable ColumnScope.() -> Unit = {
    PickerBody(state = pickerState.copy(itemId = 1, variantId = 12, qty = 2), onIntent = remember { { _ -> } })
  }

  /**
   * Switches to the KITS tab, with kitSizes mapping key 1L to value 11L.
   */
  val kitPickerPreview: @Composable ColumnScope.() -> Unit = {
    PickerBody(
      state = pickerState.copy(tab = PickerTab.KITS, kitId = 1, kitSizes = mapOf(1L to 11L)),
      onIntent = remember { { _ -> } },
    )
  }

  /**
   * Only the third size draft fills its last field ("720"), so the form shows both an empty value
   * and a filled one.
   */
  val itemFormPreview: @Composable ColumnScope.() -> Unit = {
    ItemFormBody(
      state = ItemFormState(
        name = "School shirt",
        category = "Uniform",
        price = "650",
        lowLevel = "5",
        active = true,
        sizes = listOf(
          StoreSizeDraft(1, "28", ""),
          StoreSizeDraft(2, "30", ""),
          StoreSizeDraft(3, "36", "720"),
        ),
        categories = listOf("Books", "Uniform", "Stationery"),
      ),
      onIntent = remember { { _ -> } },
    )
  }

  /**
   * supplier "Ga" is a prefix of the first two suppliers entries, and the second receive line
   * leaves its last field empty.
   */
  val receivePreview: @Composable ColumnScope.() -> Unit = {
    ReceiveBody(
      state = ReceiveState(
        false,
        StoreSamples.items.items,
        supplier = "Ga",
        suppliers = listOf("Ganesh Uniforms", "Gayatri Book Depot", "Sharma Stationers"),
        lines = listOf(ReceiveLine(12L, "20", "400"), ReceiveLine(21L, "50", "")),
        canCost = true,
      ),
      onIntent = remember { { _ -> } },
    )
  }

  /**
   * A negative registerQty (-2) sits beside counted "4", so the screen shows a count that differs
   * from the register.
   */
  val countPreview: @Composable ColumnScope.() -> Unit = {
    CountBody(
      state = CountState(variantId = 12, title = "School shirt · 30", registerQty = -2, counted = "4"),
      onIntent = remember { { _ -> } },
    )
  }

  /**
   * classIds holds 10L, which matches the first entry in classes, and each lines pair pairs a Long
   * key with an Int.
   */
  val kitFormPreview: @Composable ColumnScope.() -> Unit = {
    KitFormBody(
      state = KitFormState(
        false,
        name = "Class 5 kit",
        setPrice = "1400",
        classIds = setOf(10L),
        lines = listOf(3L to 1, 4L to 1, 5L to 6, 1L to 1),
        items = StoreSamples.items.items,
        classes = listOf(10L to "5 A", 11L to "5 B", 12L to "6 A"),
      ),
      onIntent = remember { { _ -> } },
    )
  }

  val studentStorePreview: @Composable ColumnScope.() -> Unit = {
    StudentStoreContent(
      state = StudentStoreState(false, samplePurchases, true),
      onIntent = remember { { _ -> } },
    )
  }
}
