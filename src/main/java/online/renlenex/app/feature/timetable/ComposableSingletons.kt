/*
 * Holds composable lambdas that draw the cover screen and the cover picker from sample data, plus
 * small list-item and title placeholders. Each picker lambda takes the second period of a sample
 * cover day and a sample picker state, then hands both to CoverPickerBody with a remembered
 * handler that ignores every intent. The screen lambdas do the same with CoverContent and a sample
 * cover state. No lambda shares state with another, so they can run in any order.
 */
@file:Suppress("unused","UnusedPrivateProperty","MagicNumber","ktlint","detekt:all")

package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.CoverPeriod
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerText

/** Preview content for the cover picker sheet, one lambda per sample picker state. */
internal object ComposableSingletons {
  /**
   * Groups the picker lambdas, which differ only in the CoverState they pass.
   */
  @Suppress("PropertyName")
  internal object CoverPickerSheet {
    /**
     * periods[1] needs a sample day with at least two periods, or the lookup throws. remember
     * keeps the same no-op handler object across recompositions.
     */
    internal var pickerPreview: @Composable () -> Unit = {
      val period: CoverPeriod = sampleCoverDay(false).periods[1]
      val state: CoverState = samplePickerState()
      val onIntent: (CoverIntent) -> Unit = remember { {} }
      CoverPickerBody(period, state, onIntent)
    }

    internal var pickerPreview2: @Composable () -> Unit = {
      val period: CoverPeriod = sampleCoverDay(false).periods[1]
      val state: CoverState = samplePickerState()
      val onIntent: (CoverIntent) -> Unit = remember { {} }
      CoverPickerBody(period, state, onIntent)
    }

    /**
     * Only the loading flag differs, set through samplePickerState's named argument.
     */
    internal var loadingPickerPreview: @Composable () -> Unit = {
      val period: CoverPeriod = sampleCoverDay(false).periods[1]
      val state: CoverState = samplePickerState(loading = true)
      val onIntent: (CoverIntent) -> Unit = remember { {} }
      CoverPickerBody(period, state, onIntent)
    }

    /**
     * assigning is set by copying the default sample state, so every other field stays as
     * samplePickerState returned it.
     */
    internal var assigningPickerPreview: @Composable () -> Unit = {
      val period: CoverPeriod = sampleCoverDay(false).periods[1]
      val state: CoverState = samplePickerState().copy(assigning = true)
      val onIntent: (CoverIntent) -> Unit = remember { {} }
      CoverPickerBody(period, state, onIntent)
    }

    internal var pickerPreview3: @Composable () -> Unit = {
      val period: CoverPeriod = sampleCoverDay(false).periods[1]
      val state: CoverState = samplePickerState()
      val onIntent: (CoverIntent) -> Unit = remember { {} }
      CoverPickerBody(period, state, onIntent)
    }
  }
}


/**
 * Most lambdas here call CoverContent with sample state, a remembered handler that drops each
 * CoverIntent and a remembered no-argument no-op; unarrangedCoverPreview alone passes false to
 * sampleCoverState. The LazyItemScope receivers let loadingItem and noLessonsItem be placed as
 * lazy-list items, while titleShimmer has no receiver.
 */
internal object ComposableSingletonsCoverScreenKt {
  //region DEFAULT REMEMBER COMPOSER
  internal val coverPreview: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DARK REMEMBER COMPOSER
  internal val darkCoverPreview: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region FIRST FLAG OFF REMEMBER COMPOSER
  internal val unarrangedCoverPreview: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(false),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DEFAULT REMEMBER COMPOSER
  internal val coverPreview2: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DEFAULT REMEMBER COMPOSER
  internal val coverPreview3: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region LOAD COMPOSER
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    AppRowsShimmer(5, false)
  }
  //endregion

  //region EMPTY COMPOSER
  internal val noLessonsItem: @Composable LazyItemScope.() -> Unit = {
    Notice("No lessons today", "They are not timetabled on this day, so nothing needs cover.")
  }
  //endregion

  //region TITLE COMPOSER
  internal val titleShimmer: @Composable () -> Unit = {
    AppShimmerText("Alex Sample", MaterialTheme.typography.titleSmall)
  }
  //endregion
}
