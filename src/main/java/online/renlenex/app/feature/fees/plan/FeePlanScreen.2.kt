package online.renlenex.app.feature.fees.plan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCard
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.ScreenFrame

@Composable
private fun ErrorBody(message: String, onBack: () -> Unit) {
    Column(Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        AppBanner(message, AppBannerType.Error)
        Spacer(Modifier.height(20.dp))
        AppButton("Back", onBack, variant = AppButtonVariant.Secondary)
    }
}

@Composable
private fun PlanBody(state: FeePlanState, onIntent: (FeePlanIntent) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Layouts 760 dp wide or more take the Row branch, and narrower ones take the
        // single-column branch; this value is measured from the whole screen's width.
        val wide = maxWidth >= 760.dp
        ScreenFrame(
            title = "Fee plan",
            toolbar = { Toolbar(state, wide, onIntent) },
        ) {
            // Constrain the content width so it does not stretch across wide viewports.
            Column(Modifier.fillMaxWidth().padding(20.dp).widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                if (wide) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) lets this column fill the Row's width that its spaced
                        // siblings leave over.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            // The whole-fee card appears only once a plan has loaded (plan
                            // non-null) and no steps exist; a null steps list counts as empty.
                            if (state.steps.isNullOrEmpty() && state.plan != null) {
                                AppCard(padding = 20, backgroundToken = { th -> th.bgCard }, modifier = Modifier.fillMaxWidth()) {
                                    AppTextField(
                                        label = "Installment name",
                                        value = state.name,
                                        onValueChange = { onIntent(FeePlanIntent.NameChanged(it)) },
                                    )
                                    // The button shows its loading state for as long as
                                    // state.saving is true.
                                    AppButton(
                                        "Save",
                                        onClick = { onIntent(FeePlanIntent.SaveWholeFee) },
                                        variant = AppButtonVariant.Secondary,
                                        loading = state.saving,
                                        fullWidth = true,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // This uses the same rule and the same content as the wide branch, so a change
                    // to one card needs the same change in the other.
                    if (state.steps.isNullOrEmpty() && state.plan != null) {
                        AppCard(padding = 20, backgroundToken = { th -> th.bgCard }, modifier = Modifier.fillMaxWidth()) {
                            AppTextField(
                                label = "Installment name",
                                value = state.name,
                                onValueChange = { onIntent(FeePlanIntent.NameChanged(it)) },
                            )
                            AppButton(
                                "Save",
                                onClick = { onIntent(FeePlanIntent.SaveWholeFee) },
                                variant = AppButtonVariant.Secondary,
                                loading = state.saving,
                                fullWidth = true,
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun Toolbar(state: FeePlanState, wide: Boolean, onIntent: (FeePlanIntent) -> Unit) {
    // With one year or none there is nothing to choose, so the pills are left out entirely.
    if (state.availableYears.size > 1) {
        // Each year is paired with itself, so the selected value is the year string itself.
        AppChoicePills(
            label = "Academic year",
            options = state.availableYears.map { it to it },
            selected = state.academicYear,
            onSelected = { onIntent(FeePlanIntent.AcademicYearChanged(it)) },
            false,
        )
    }
}
