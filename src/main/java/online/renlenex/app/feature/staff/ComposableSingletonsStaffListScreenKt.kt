/*
 * Supplies the staff list's loading placeholder, its empty-state item and preview renderings of
 * StaffListContent. loadingItem nests headerShimmerText inside AppShimmerHost above a block of
 * shimmer rows. Every preview wraps StaffListContent in a Box painted with the theme background
 * and feeds it sampleStaffState() and no-op callbacks. The previews differ only in the wide flag.
 */
package online.renlenex.app.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Composable lambdas of StaffListScreen.kt that capture nothing and are kept as shared singletons.
 */
@Suppress("ktlint:standard:class-naming")
internal object ComposableSingletonsStaffListScreenKt {
  /**
   * The sample string is passed as this placeholder's sample text, and the 10 dp bottom padding
   * separates it from the shimmer rows that loadingItem places below it.
   */
  internal val headerShimmerText: @Composable () -> Unit = @Composable {
    run {
      AppShimmerText(
        sample = "42 staff",
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(bottom = 10.dp),
      )
    }
  }

  internal val loadingItem: @Composable LazyItemScope.() -> Unit = @Composable {
    run {
      Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        AppShimmerHost(headerShimmerText)
        // The seven rows are a fixed count that does not depend on how many staff the loaded list
        // will hold.
        AppRowsShimmer(rows = 7)
      }
    }
  }

  /**
   * Typed as a LazyItemScope extension so it can be passed as the content of a lazy list item.
   */
  internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = @Composable {
    run {
      EmptyState()
    }
  }

  internal val listPreview: @Composable () -> Unit = @Composable {
    run {
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // The three positional empty lambdas fill the callback parameters with no-ops, so
        // interactions in the preview do nothing.
        StaffListContent(
          state = sampleStaffState(),
          wide = false,
          {},
          {},
          {},
          pageTitle = true,
        )
      }
    }
  }

  /**
   * Same sample state as the other previews, with wide set to true.
   */
  internal val wideListPreview: @Composable () -> Unit = @Composable {
    run {
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        StaffListContent(
          state = sampleStaffState(),
          wide = true,
          {},
          {},
          {},
          pageTitle = true,
        )
      }
    }
  }

  internal val listPreview2: @Composable () -> Unit = @Composable {
    run {
      Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // Uses the narrow layout (wide = false) with the same sample state and no-op callbacks as
        // listPreview.
        StaffListContent(
          state = sampleStaffState(),
          wide = false,
          {},
          {},
          {},
          pageTitle = true,
        )
      }
    }
  }
}
