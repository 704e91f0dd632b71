/*
 * Holds two fixed composable lambdas that lay out sample AppSegmentedControl instances on the
 * theme background, each read through its own getter. Each sample pairs a display string with a
 * value of the control's type parameter, passes a no-op onSelect, and sets selected to one of
 * those values.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAppSegmentedControlKt {
  /**
   * Selected "E" is the value paired with "Staff", not the visible text.
   */
  private val _staffSelectedPreview: @Composable () -> Unit = {
    Column(
        modifier =
            Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      AppSegmentedControl(
          selected = "E",
          onSelect = {},
          options = listOf("Student" to "S", "Staff" to "E"),
          label = "Certificate for",
      )
    }
  }

  /**
   * JvmName fixes the JVM method name, so Java callers see getStaffSelectedPreview.
   */
  @JvmName("getStaffSelectedPreview")
  internal fun getStaffSelectedPreview() = _staffSelectedPreview

  private val _variantsPreview: @Composable () -> Unit = {
    Column(
        modifier =
            Modifier.background(MaterialTheme.colorScheme.background).padding(20.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
      AppSegmentedControl(
          selected = "S",
          onSelect = {},
          options = listOf("Student" to "S", "Staff" to "E"),
          label = "Certificate for",
      )

      // The explicit Boolean? type argument lets null serve both as the selected value and as the
      // "Not stated" option value.
      AppSegmentedControl<Boolean?>(
          selected = null,
          onSelect = {},
          options = listOf("Yes" to true, "No" to false, "Not stated" to null),
          label = "Qualified for promotion",
      )

      // Label is omitted here, so this call relies on that parameter's default, and enabled is
      // false.
      AppSegmentedControl(
          selected = 2,
          onSelect = {},
          options = listOf("Collect" to 1, "Setup" to 2),
          enabled = false,
      )
    }
  }

  /**
   * Returns the same stored lambda on every call.
   */
  @JvmName("getVariantsPreview")
  internal fun getVariantsPreview() = _variantsPreview
}
