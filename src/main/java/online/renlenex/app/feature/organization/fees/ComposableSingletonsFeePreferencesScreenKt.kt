package online.renlenex.app.feature.organization.fees

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import online.renlenex.app.domain.model.CollectionFrequency
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.DiscountType

/** Sample states rendered through FeePreferencesContent with no-op callbacks. */
internal object ComposableSingletonsFeePreferencesScreenKt {
    /**
     * Quarterly collection with a percent discount type and no late fee; remember keeps
     * each no-op callback the same instance across recompositions.
     */
    internal val quarterlyPercentPreview: @Composable () -> Unit = {
        val state = FeePreferencesState(
            isLoading = false,
            collectionFrequency = CollectionFrequency.QUARTERLY,
            discountType = DiscountType.PERCENT,
        )
        FeePreferencesContent(
            state = state,
            onIntent = remember { { _: FeePreferencesIntent -> } },
            onBack = remember { {} },
        )
    }

    /**
     * Monthly collection with the late-fee fields filled in, value and grace days held as text strings.
     */
    internal val monthlyLateFeePreview: @Composable () -> Unit = {
        val state = FeePreferencesState(
            isLoading = false,
            collectionFrequency = CollectionFrequency.MONTHLY,
            discountType = DiscountType.FLAT,
            lateFeeEnabled = true,
            lateFeeValue = "10",
            lateFeeType = DiscountKind.PERCENT,
            lateFeeGraceDays = "2",
        )
        FeePreferencesContent(
            state = state,
            onIntent = remember { { _: FeePreferencesIntent -> } },
            onBack = remember { {} },
        )
    }

    /**
     * Error state: only the message is set, every other field keeps its default.
     */
    internal val errorPreview: @Composable () -> Unit = {
        val state = FeePreferencesState(
            isLoading = false,
            frequencyError = "Select a collection frequency",
        )
        FeePreferencesContent(
            state = state,
            onIntent = remember { { _: FeePreferencesIntent -> } },
            onBack = remember { {} },
        )
    }
}
