@file:Suppress("unused","UnusedPrivateProperty","MagicNumber","ktlint","detekt:all")

package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.CoverPeriod

/** Preview content for the cover picker sheet, one lambda per sample picker state. */
internal object ComposableSingletons {
  @Suppress("PropertyName")
  internal object CoverPickerSheetKt {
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
      val state0: CoverState = samplePickerState(searching = true)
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
      val state0: CoverState = samplePickerState(optimistic = true)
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
