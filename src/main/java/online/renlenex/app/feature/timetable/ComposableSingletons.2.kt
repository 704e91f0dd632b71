package online.renlenex.app.feature.timetable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Holds composable lambdas as single shared values, so each is created once rather than on every
 * recomposition. The cover variants pass no-op intent and action handlers wrapped in remember, so
 * the same handler instances are kept across recompositions. They differ only in the sample state:
 * default, dark, or with its first argument false. The loading slot shows five shimmer rows.
 */
internal object `ComposableSingletons$CoverScreenKt` {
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
      sampleCoverState(isDark = true),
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
