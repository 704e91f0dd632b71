/*
 * Holds each label, placeholder and preview layout as a lambda created once when the object
 * initialises, and every getter returns that same stored instance. Simple labels wrap a single
 * Text, and the loading item shows AppLoadingBlock. The preview layouts build on one another:
 * pageContent puts the top bar and its actions above MarksEntryBody. Each Surface lambda wraps one
 * body lambda. All previews run on previewState() data with no-op callbacks, so none of them
 * changes anything.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.AppPageTopBar

/**
 * Shared composable lambdas for the marks entry screen: button and dialog labels, the roll
 * loading placeholder, and the preview layouts for each [MarksPane].
 */
object ComposableSingletonsMarksEntryScreenKt {
  /**
   * The RowScope receiver lets this be passed straight into a Row-scoped content slot, such as a
   * Material3 button's content, without an extra wrapper lambda.
   */
  private val discardButton: @Composable RowScope.() -> Unit = {
      Text("Discard")
  }

  private val keepEditingButton: @Composable RowScope.() -> Unit = {
      Text("Keep editing")
  }

  /**
   * Without a receiver, this fits any plain composable slot, such as a dialog title or body,
   * rather than a Row.
   */
  private val leaveWithoutSavingText: @Composable () -> Unit = {
      Text("Leave without saving?")
  }

  private val saveAndUpdateParentsButton: @Composable RowScope.() -> Unit = {
      Text("Save and update parents")
  }

  private val cancelButton: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  private val whyChangingText: @Composable () -> Unit = {
      Text("Why are these marks changing?")
  }

  private val sendBackButton: @Composable RowScope.() -> Unit = {
      Text("Send back")
  }

  /**
   * Holds the same text as cancelButton but is a separate instance, so each caller of its own
   * getter gets a distinct lambda.
   */
  private val cancelButtonSecondary: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  private val applyButton: @Composable RowScope.() -> Unit = {
      Text("Apply")
  }

  private val cancelButtonTertiary: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  private val graceMarksText: @Composable () -> Unit = {
      Text("Grace marks")
  }

  /**
   * The LazyItemScope receiver means it can be handed directly to a lazy list item as its content.
   */
  private val loadingItem: @Composable LazyItemScope.() -> Unit = {
      AppLoadingBlock(label = "Loading the roll…")
  }

  private val markNormallyText: @Composable () -> Unit = {
      Text("Mark normally")
  }

  private val exemptedText: @Composable () -> Unit = {
      Text("Exempted")
  }

  private val notApplicableText: @Composable () -> Unit = {
      Text("Not applicable")
  }

  private val jumpButton: @Composable RowScope.() -> Unit = {
      Text("Jump")
  }

  private val restAbsentButton: @Composable RowScope.() -> Unit = {
      Text("Rest absent")
  }

  private val jumpButtonSecondary: @Composable RowScope.() -> Unit = {
      Text("Jump")
  }

  private val restAbsentButtonSecondary: @Composable RowScope.() -> Unit = {
      Text("Rest absent")
  }

  /**
   * Renders HeaderActions against preview data, and both callbacks are empty, so tapping the
   * actions does nothing.
   */
  private val pageTopBarActions: @Composable RowScope.() -> Unit = {
      HeaderActions(previewState(), {}, {})
  }

  /**
   * Stacks the top bar above the body in a Column, so the header appears first and the marks area
   * below it.
   */
  private val pageContent: @Composable () -> Unit = {
      Column {
          AppPageTopBar("Mathematics · 1st A", {}, "Term 1 · out of 20 · pass 7") {
              // Calling this RowScope lambda with an implicit receiver only compiles because a
              // RowScope is in scope inside the trailing lambda.
              pageTopBarActions()
          }
          // Uses the RowsWithPanel pane, whereas rowsBody and stackedBody show the Rows and
          // Stacked panes with the same preview data.
          MarksEntryBody(previewState(), MarksPane.RowsWithPanel, 2, {})
      }
  }

  /**
   * Surface paints the theme's surface colour behind the page and sets the content colour, so the
   * text stays readable against that background.
   */
  private val pageSurface: @Composable () -> Unit = {
      Surface(content = pageContent)
  }

  private val rowsBody: @Composable () -> Unit = {
      MarksEntryBody(previewState(), MarksPane.Rows, 2, {})
  }

  private val rowsSurface: @Composable () -> Unit = {
      Surface(content = rowsBody)
  }

  private val stackedBody: @Composable () -> Unit = {
      MarksEntryBody(previewState(), MarksPane.Stacked, 1, {})
  }

  private val stackedSurface: @Composable () -> Unit = {
      Surface(content = stackedBody)
  }

  /**
   * Differs from stackedBody only in passing true to previewState, so the same Stacked layout
   * renders against a second preview state.
   */
  private val stackedPreviewBody: @Composable () -> Unit = {
      MarksEntryBody(previewState(true), MarksPane.Stacked, 1, {})
  }

  private val stackedPreviewSurface: @Composable () -> Unit = {
      Surface(content = stackedPreviewBody)
  }

  /**
   * Returning the stored field rather than building a new lambda keeps the lambda's identity the
   * same across recompositions. Compose can then compare the parameter as unchanged.
   */
  fun getDiscardButton(): @Composable RowScope.() -> Unit {
      return discardButton
  }

  fun getKeepEditingButton(): @Composable RowScope.() -> Unit {
      return keepEditingButton
  }

  fun getLeaveWithoutSavingText(): @Composable () -> Unit {
      return leaveWithoutSavingText
  }

  fun getSaveAndUpdateParentsButton(): @Composable RowScope.() -> Unit {
      return saveAndUpdateParentsButton
  }

  fun getCancelButton(): @Composable RowScope.() -> Unit {
      return cancelButton
  }

  fun getWhyChangingText(): @Composable () -> Unit {
      return whyChangingText
  }

  fun getSendBackButton(): @Composable RowScope.() -> Unit {
      return sendBackButton
  }

  fun getCancelButtonSecondary(): @Composable RowScope.() -> Unit {
      return cancelButtonSecondary
  }

  fun getApplyButton(): @Composable RowScope.() -> Unit {
      return applyButton
  }

  fun getCancelButtonTertiary(): @Composable RowScope.() -> Unit {
      return cancelButtonTertiary
  }

  fun getGraceMarksText(): @Composable () -> Unit {
      return graceMarksText
  }

  fun getLoadingItem(): @Composable LazyItemScope.() -> Unit {
      return loadingItem
  }

  fun getMarkNormallyText(): @Composable () -> Unit {
      return markNormallyText
  }

  fun getExemptedText(): @Composable () -> Unit {
      return exemptedText
  }

  fun getNotApplicableText(): @Composable () -> Unit {
      return notApplicableText
  }

  fun getJumpButton(): @Composable RowScope.() -> Unit {
      return jumpButton
  }

  fun getRestAbsentButton(): @Composable RowScope.() -> Unit {
      return restAbsentButton
  }

  fun getJumpButtonSecondary(): @Composable RowScope.() -> Unit {
      return jumpButtonSecondary
  }

  fun getRestAbsentButtonSecondary(): @Composable RowScope.() -> Unit {
      return restAbsentButtonSecondary
  }

  fun getPageTopBarActions(): @Composable RowScope.() -> Unit {
      return pageTopBarActions
  }

  fun getPageContent(): @Composable () -> Unit {
      return pageContent
  }

  fun getPageSurface(): @Composable () -> Unit {
      return pageSurface
  }

  fun getRowsBody(): @Composable () -> Unit {
      return rowsBody
  }

  fun getRowsSurface(): @Composable () -> Unit {
      return rowsSurface
  }

  fun getStackedBody(): @Composable () -> Unit {
      return stackedBody
  }

  fun getStackedSurface(): @Composable () -> Unit {
      return stackedSurface
  }

  fun getStackedPreviewBody(): @Composable () -> Unit {
      return stackedPreviewBody
  }

  /**
   * Like the other surface getters, this returns a lambda whose body is a fixed, shared preview
   * lambda, so repeated calls never rebuild the layout tree's inputs.
   */
  fun getStackedPreviewSurface(): @Composable () -> Unit {
      return stackedPreviewSurface
  }
}
