/*
 * Holds composable lambdas that render the payslip and payroll home screens with fixed sample or
 * default state and callbacks that do nothing. Each value wraps a composable block with
 * composableLambdaInstance and casts it to a Composer-and-Int function. Because the values live in
 * objects, the same instance is returned on every access. The values share no state, and each one
 * remembers its own handlers and snackbar host.
 */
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
  internal val payslipsContent: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1226854048, false, @Composable {
      // Wrapping the handlers and SnackbarHostState in remember keeps the same instances across
      // recompositions.
      MyPayslipsContent(
          MyPayslipsState(false, samplePayslips),
          remember { {} },
          remember { SnackbarHostState() },
          remember { { _: MyPayslipsIntent -> } })
    }) as Function2<Composer, Int, Unit>

  internal val defaultPayslipsContent: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-484707279, false, @Composable {
      // Unlike payslipsContent, this state omits samplePayslips, so the list uses
      // MyPayslipsState's default.
      MyPayslipsContent(
          MyPayslipsState(false),
          remember { {} },
          remember { SnackbarHostState() },
          remember { { _: MyPayslipsIntent -> } })
    }) as Function2<Composer, Int, Unit>
}

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
object ComposableSingletonsPayrollHomeScreenKt {
  internal val preparingMonthShimmer: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1423570523, false, @Composable {
      AppShimmerText(
        sample = "Preparing the month from salaries and attendance…",
        style = MaterialTheme.typography.bodyMedium,
      )
    }) as Function2<Composer, Int, Unit>

  internal val homeContent: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1807743556, false, @Composable {
      // Both handlers ignore their Long or intent argument, so interactions here have no effect.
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

  internal val componentsBody: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1249406107, false, @Composable {
      // copy keeps the other homeState fields and replaces only components with
      // PayrollSamples.components.
      ComponentsBody(PayrollSamples.homeState.copy(components =
          PayrollSamples.components),
          remember {
            { _: PayrollHomeIntent ->
            }
          })
    }) as Function2<Composer, Int, Unit>
}
