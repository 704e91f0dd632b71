package online.renlenex.app.feature.organization.rules

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each preview lambda is held in this object so every use shares one instance instead of building
 * a new one per composition. Each numeric key is the hash the compiler gave its lambda.
 */
object ComposableSingletonsRulesScreenKt {
    // Preview content with both rule texts filled in.
    @Suppress("UNCHECKED_CAST")
    internal val filledRulesPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -778831849,
        false,
        @Composable {
            // The empty lambdas make taps in the preview do nothing.
            RulesContent(
                state = RulesState(
                    isLoading = false,
                    studentRules = "1. Uniform is compulsory.\n2. Fees due by the 10th.",
                    employeeRules = "1. Report by 8:00 AM.",
                ),
                {},
                {},
            )
        },
    ) as Function2<Composer, Int, Unit>

    // Preview content showing the saved toast.
    @Suppress("UNCHECKED_CAST")
    internal val savedToastPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1373638099,
        false,
        @Composable {
            RulesContent(
                state = RulesState(
                    isLoading = false,
                    successMessage = "Rules saved",
                ),
                {},
                {},
            )
        },
    ) as Function2<Composer, Int, Unit>
}
