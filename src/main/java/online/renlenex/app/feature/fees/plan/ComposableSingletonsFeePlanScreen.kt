/*
 * Holds composable lambdas that are built once and reused: small text and icon slots for the add
 * and remove fee head controls, and previews of FeePlanContent with fixed sample states. The
 * button labels are RowScope extensions so they fit button content slots, while the icon and the
 * "Add fee head" label are plain composables. The previews differ only in the FeePlanState they
 * pass: the edits map, the year list, and the plan itself.
 */
package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FeePlan

internal object ComposableSingletonsFeePlanScreen {

  /**
   * The size is fixed at 14.dp, and the tint follows the theme's onSurfaceVariant color, so it
   * changes with the color scheme.
   */
  @JvmField internal val removeFeeHeadIcon = @Composable {
    Icon(
      Icons.Outlined.Close,
      contentDescription = "Remove fee head",
      modifier = Modifier.size(14.dp),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  // Button content slots below run inside a TextButton's RowScope.
  @JvmField internal val removeButtonText: @Composable RowScope.() -> Unit = {
    Text("Remove", color = MaterialTheme.colorScheme.error)
  }

  @JvmField internal val cancelRemoveText: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  @JvmField internal val addText: @Composable RowScope.() -> Unit = {
    Text("Add")
  }

  @JvmField internal val cancelAddText: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  /**
   * This is not a RowScope extension, so it fits slots that expect a plain composable.
   */
  @JvmField internal val addFeeHeadText = @Composable {
    Text("Add fee head")
  }

  /**
   * Previews pass no-op callbacks, so taps do nothing. This one lists two years and holds one
   * edit, "2400" as a string, for the cell keyed by 3L and "Tuition".
   */
  @JvmField internal val previewFullPlan = @Composable {
    val plan = samplePlan()
    FeePlanContent(
      state =
        FeePlanState(
          false,
          plan = plan,
          availableYears = listOf("2026-27", "2025-26"),
          academicYear = "2026-27",
          edits = mapOf(CellKey(3L, "Tuition") to "2400"),
        ),
      {},
      {},
    )
  }

  /**
   * This preview lists a single year and holds one edit, "4000", for the cell keyed by 2L and
   * "Admission Fee".
   */
  @JvmField internal val previewAdmissionFee = @Composable {
    FeePlanContent(
      state =
        FeePlanState(
          false,
          plan = samplePlan(),
          availableYears = listOf("2026-27"),
          academicYear = "2026-27",
          edits = mapOf(CellKey(2L, "Admission Fee") to "4000"),
        ),
      {},
      {},
    )
  }

  /**
   * The state is built without an edits argument, so FeePlanState's default for edits applies.
   */
  @JvmField internal val previewEmptyCells = @Composable {
    FeePlanContent(
      state =
        FeePlanState(
          false,
          plan = samplePlan(),
          availableYears = listOf("2026-27"),
          academicYear = "2026-27",
        ),
      {},
      {},
    )
  }

  /**
   * This preview builds its FeePlan directly with an empty list as the third argument instead of
   * calling samplePlan().
   */
  @JvmField internal val previewEmptyPlan = @Composable {
    FeePlanContent(
      state =
        FeePlanState(
          false,
          plan = FeePlan("2026-27", 1L, emptyList()),
          availableYears = listOf("2026-27"),
          academicYear = "2026-27",
        ),
      {},
      {},
    )
  }
}
