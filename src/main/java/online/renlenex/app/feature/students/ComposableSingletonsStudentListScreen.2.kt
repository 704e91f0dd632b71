package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Holding the lambda in an object gives one shared instance, so each use of this content gets the
 * same value.
 */
internal object `ComposableSingletons$StudentListScreenKt` {

  // Student list content on the theme background, fed with sample state and no-op handlers.
  val lambda_406518834: @Composable () -> Unit = {
    Box(Modifier.background(MaterialTheme.colorScheme.background)) {
      // The handlers sit in remember with no keys, so each keeps one instance across
      // recompositions.
      StudentListContent(
        sampleState(),
        false,
        remember { { it: StudentListIntent -> lambda_406518834_lambda_0_0_0_0(it) } },
        remember { {} },
        remember { {} },
        remember { { it: Long? -> lambda_406518834_lambda_0_0_3_0(it) } },
        remember { { it: Long -> lambda_406518834_lambda_0_0_4_0(it) } },
        remember { {} },
        remember { {} },
        remember { {} },
      )
    }
  }

  // No-op event handlers for lambda -651282714.
  private fun lambda__651282714_lambda_0_0_0_0(it: StudentListIntent) {
  }

  /**
   * Accepts null as well as an id and ignores both.
   */
  private fun lambda__651282714_lambda_0_0_3_0(it: Long?) {
  }

  private fun lambda__651282714_lambda_0_0_4_0(it: Long) {
  }
}
