package online.renlenex.app.core.update

import androidx.compose.runtime.Composable

/** Composable lambdas shared by the mobile update screen. */
object ComposableSingletonsMobileUpdateScreenKt {
  /**
   * Unmodified sampleUpdate; both callbacks do nothing.
   */
  internal val recommendedPreview: @Composable () -> Unit = {
    MobileUpdateScreen(
        sampleUpdate,
        {},
        {},
    )
  }

  /**
   * Combines REQUIRED urgency with an empty updateUrl, an edge case unlike the plain sample.
   */
  internal val requiredPreview: @Composable () -> Unit = {
    MobileUpdateScreen(
        sampleUpdate.copy(
            urgency = UpdateUrgency.REQUIRED,
            updateUrl = "",
        ),
        {},
        {},
    )
  }

  internal val secondRecommendedPreview: @Composable () -> Unit = {
    MobileUpdateScreen(
        sampleUpdate,
        {},
        {},
    )
  }
}
