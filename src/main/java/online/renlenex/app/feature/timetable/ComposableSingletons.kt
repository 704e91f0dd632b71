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
  @Suppress("PropertyName")
  internal object CoverPickerSheet {
    /**
     * Shows the second period of the sample day, so sampleCoverDay(false) must return at least two
     * periods or this throws. The no-op intent handler is remembered, so recomposition passes the
     * same instance to CoverPickerBody.
     */
    internal var `lambda$_1502193236`: @Composable () -> Unit = {
      val period0: CoverPeriod = sampleCoverDay(false).periods[1]
      val state0: CoverState = samplePickerState()
      val tmp0: Function1<CoverIntent, Unit> = remember { { it0: CoverIntent ->
        Unit
      } }
      val onIntent0: Function1<CoverIntent, Unit> = tmp0
      CoverPickerBody(period0, state0, onIntent0)
    }

    /**
     * Same period, default picker state and handler as the lambda above.
     */
    internal var `lambda$1114436611`: @Composable () -> Unit = {
      val period0: CoverPeriod = sampleCoverDay(false).periods[1]
      val state0: CoverState = samplePickerState()
      val tmp0: Function1<CoverIntent, Unit> = remember { { it0: CoverIntent ->
        Unit
      } }
      val onIntent0: Function1<CoverIntent, Unit> = tmp0
      CoverPickerBody(period0, state0, onIntent0)
    }

    /**
     * Picker state with searching set; everything else matches the default preview.
     */
    internal var `lambda$1807596241`: @Composable () -> Unit = {
      val period0: CoverPeriod = sampleCoverDay(false).periods[1]
      val state0: CoverState = samplePickerState(loading = true)
      val tmp0: Function1<CoverIntent, Unit> = remember { { it0: CoverIntent ->
        Unit
      } }
      val onIntent0: Function1<CoverIntent, Unit> = tmp0
      CoverPickerBody(period0, state0, onIntent0)
    }

    /**
     * Picker state with optimistic set.
     */
    internal var `lambda$1076048444`: @Composable () -> Unit = {
      val period0: CoverPeriod = sampleCoverDay(false).periods[1]
      val state0: CoverState = samplePickerState().copy(assigning = true)
      val tmp0: Function1<CoverIntent, Unit> = remember { { it0: CoverIntent ->
        Unit
      } }
      val onIntent0: Function1<CoverIntent, Unit> = tmp0
      CoverPickerBody(period0, state0, onIntent0)
    }

    /**
     * Default picker state again, so the output matches the first lambda.
     */
    internal var `lambda$699246061`: @Composable () -> Unit = {
      val period0: CoverPeriod = sampleCoverDay(false).periods[1]
      val state0: CoverState = samplePickerState()
      val tmp0: Function1<CoverIntent, Unit> = remember { { it0: CoverIntent ->
        Unit
      } }
      val onIntent0: Function1<CoverIntent, Unit> = tmp0
      CoverPickerBody(period0, state0, onIntent0)
    }
  }
}


/**
 * Holds composable lambdas as single shared values, so each is created once rather than on every
 * recomposition. The cover variants pass no-op intent and action handlers wrapped in remember, so
 * the same handler instances are kept across recompositions. They differ only in the sample state:
 * default, dark, or with its first argument false. The loading slot shows five shimmer rows.
 */
internal object ComposableSingletonsCoverScreenKt {
  //region DEFAULT REMEMBER COMPOSER
  internal val `lambda$1036258967`: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DARK REMEMBER COMPOSER
  internal val `lambda$1903633016`: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region FIRST FLAG OFF REMEMBER COMPOSER
  internal val `lambda$712205037`: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(false),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DEFAULT REMEMBER COMPOSER
  internal val `lambda$_801429252`: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region DEFAULT REMEMBER COMPOSER
  internal val `lambda$2019981302`: @Composable () -> Unit = {
    CoverContent(
      sampleCoverState(),
      remember { { _: CoverIntent -> } },
      remember { {} },
    )
  }
  //endregion

  //region LOAD COMPOSER
  internal val `lambda$1216550027`: @Composable LazyItemScope.() -> Unit = {
    AppRowsShimmer(5, false)
  }
  //endregion

  //region EMPTY COMPOSER
  internal val `lambda$2047053234`: @Composable LazyItemScope.() -> Unit = {
    Notice("No lessons today", "They are not timetabled on this day, so nothing needs cover.")
  }
  //endregion

  //region TITLE COMPOSER
  internal val `lambda$969952072`: @Composable () -> Unit = {
    AppShimmerText("Alex Sample", MaterialTheme.typography.titleSmall)
  }
  //endregion
}
