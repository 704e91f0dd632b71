package online.renlenex.app.feature.exams

import androidx.compose.runtime.Composable

// This file shows the last part of the exam screen's top-level functions. It holds the small
// wrappers that re-run the previews and the rule option with their arguments fixed.
// Members used here, declared in other parts:
// @Composable private fun RuleOption(label: String, selected: Boolean, onClick: () -> Unit)
// @Composable private fun PapersPaneCompactPreview()
// @Composable private fun PapersPaneExpandedPreview()
// @Composable private fun PapersPaneExpandedDarkPreview()
// @Composable private fun ClassPickerPanelPreview()
// @Composable private fun ResitSectionPreview()
// @Composable private fun ResitSectionDarkPreview()
// @Composable private fun ResitSectionNothingToResitPreview()

@Composable
private fun RuleOptionLambda1(label: String, selected: Boolean, onClick: () -> Unit) = online.renlenex.app.feature.exams.RuleOption(label = label, selected = selected, onClick = onClick)

/**
 * Each wrapper below takes no arguments and only forwards to the preview whose name it repeats
 * without the suffix, so it draws exactly that preview.
 */
@Composable
private fun PapersPaneCompactPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneCompactPreview()

@Composable
private fun PapersPaneExpandedPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneExpandedPreview()

@Composable
private fun PapersPaneExpandedDarkPreviewLambda0() = online.renlenex.app.feature.exams.PapersPaneExpandedDarkPreview()

@Composable
private fun ClassPickerPanelPreviewLambda0() = online.renlenex.app.feature.exams.ClassPickerPanelPreview()

@Composable
private fun ResitSectionPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionPreview()

@Composable
private fun ResitSectionDarkPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionDarkPreview()

/**
 * Like the others it is private, so it can be called only from this file; it draws the resit
 * section for the case with nothing to resit.
 */
@Composable
private fun ResitSectionNothingToResitPreviewLambda0() = online.renlenex.app.feature.exams.ResitSectionNothingToResitPreview()
