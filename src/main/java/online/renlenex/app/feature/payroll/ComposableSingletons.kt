package online.renlenex.app.feature.payroll

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import online.renlenex.app.ui.component.AppShimmerText

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
object ComposableSingletonsMyPayslipsScreenKt {
  /**
   * Each instance is created once and held in this object, so every composition reuses the same
   * lambda. The number passed in is its group key and must stay unique among these lambdas.
   */
  internal val `lambda$1226854048`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1226854048, false, @Composable {
      MyPayslipsContent(
          MyPayslipsState(false, samplePayslips),
          remember { {} },
          remember { SnackbarHostState() },
          remember { { _: MyPayslipsIntent -> } })
    }) as Function2<Composer, Int, Unit>

  /**
   * Same content with the payslip list left at the state's default, unlike the sample list above.
   */
  internal val `lambda$_484707279`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-484707279, false, @Composable {
      MyPayslipsContent(
          MyPayslipsState(false),
          remember { {} },
          remember { SnackbarHostState() },
          remember { { _: MyPayslipsIntent -> } })
    }) as Function2<Composer, Int, Unit>
}

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
object ComposableSingletonsPayrollHomeScreenKt {
  internal val `lambda$1423570523`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1423570523, false, @Composable {
      AppShimmerText(
        sample = "Preparing the month from salaries and attendance…",
        style = MaterialTheme.typography.bodyMedium,
      )
    }) as Function2<Composer, Int, Unit>

  internal val `lambda$_1807743556`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1807743556, false, @Composable {
      PayrollHomeContent(PayrollSamples.homeState,
          remember {
            { _: Long ->
            }
          },
          remember {
            { _: PayrollHomeIntent ->
            }
          })
    }) as Function2<Composer, Int, Unit>

  internal val `lambda$_1249406107`: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1249406107, false, @Composable {
      // copy keeps the rest of homeState and replaces only its components with the sample set.
      ComponentsBody(PayrollSamples.homeState.copy(components =
          PayrollSamples.components),
          remember {
            { _: PayrollHomeIntent ->
            }
          })
    }) as Function2<Composer, Int, Unit>
}
