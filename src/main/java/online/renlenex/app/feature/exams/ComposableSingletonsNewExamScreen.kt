/*
 * Holds composable lambdas as properties of one object, so each is built once and reused by
 * reference. Two are RowScope text labels for button content; the rest come in pairs, where a
 * Surface lambda calls its matching Content lambda, which lays out a Column and renders
 * PapersPane, ClassPickerPanel or ResitSection. The rendered state comes from previewNewExam or
 * previewResit. Every intent handler here is empty, so nothing flows back out. No call order
 * between these properties is needed.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas for the new-exam screen: TextButton labels and preview bodies
// that render each pane inside a Surface with a no-op intent handler.
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsNewExamScreen {
    /**
     * The RowScope receiver lets this lambda be passed straight into a Row-based button's content
     * slot. Its text takes the theme's labelMedium style, so it follows whatever MaterialTheme
     * surrounds it.
     */
    internal val `noneLabel`: @Composable RowScope.() -> Unit = {
      Text(text = "None", style = MaterialTheme.typography.labelMedium)
    }

    internal val `allLabel`: @Composable RowScope.() -> Unit = {
      Text(text = "All", style = MaterialTheme.typography.labelMedium)
    }

    /**
     * The compact body uses 16dp padding, against 24dp for the expanded bodies below, and puts
     * 12dp vertical gaps between children.
     */
    internal val `papersCompactContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(16.dp),
        ) {
          // The handler is wrapped in remember so the same empty lambda instance survives
          // recomposition, instead of a new one being made each time this body runs.
          PapersPane(
            state = previewNewExam(),
            onIntent = remember {
              {
              }
            },
            pane = ExamPane.Compact,
          )
        }
    }

    /**
     * Surface paints the theme's surface color behind the Column and sets a matching content
     * color, so the text colors resolve against a real background.
     */
    internal val `papersCompactSurface` = @Composable {
        Surface {
          papersCompactContent()
        }
    }

    internal val `papersExpandedContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(24.dp),
        ) {
          // papersPreviewContent draws this same Expanded pane from the default previewNewExam().
          // This one passes a map keyed 1L holding two PaperDraft entries, plus true, so the pane
          // is drawn from a populated state.
          PapersPane(
            state = previewNewExam(mapOf(1L to listOf(PaperDraft(1L, "English", "50", "17"), PaperDraft(2L, "Mathematics", "50", "17"))), true),
            onIntent = remember {
              {
              }
            },
            pane = ExamPane.Expanded,
          )
        }
    }

    internal val `papersExpandedSurface` = @Composable {
        Surface {
          papersExpandedContent()
        }
    }

    internal val `papersPreviewContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(24.dp),
        ) {
          PapersPane(
            state = previewNewExam(),
            onIntent = remember {
              {
              }
            },
            pane = ExamPane.Expanded,
          )
        }
    }

    internal val `papersPreviewSurface` = @Composable {
        Surface {
          papersPreviewContent()
        }
    }

    internal val `classPickerContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(16.dp),
        ) {
          ClassPickerPanel(
            state = previewNewExam(),
            onIntent = remember {
              {
              }
            },
          )
        }
    }

    internal val `classPickerSurface` = @Composable {
        Surface {
          classPickerContent()
        }
    }

    /**
     * Top arrangement stacks children with no added gap, unlike the 12dp spacing in the paper and
     * class-picker bodies. resitTopContent below builds the identical layout from the identical
     * state.
     */
    internal val `resitContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(16.dp),
        ) {
          ResitSection(
            state = previewResit(),
            onIntent = remember {
              {
              }
            },
          )
        }
    }

    internal val `resitSurface` = @Composable {
        Surface {
          resitContent()
        }
    }

    internal val `resitTopContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(16.dp),
        ) {
          ResitSection(
            state = previewResit(),
            onIntent = remember {
              {
              }
            },
          )
        }
    }

    internal val `resitTopSurface` = @Composable {
        Surface {
          resitTopContent()
        }
    }

    internal val `resitCopyContent` = @Composable {
        Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(16.dp),
        ) {
          // copy keeps the rest of previewResit but sets supplementsExamId to null and
          // resittableExams to an empty list, so ResitSection is drawn for that case.
          ResitSection(
            state = previewResit().copy(supplementsExamId = null, resittableExams = emptyList()),
            onIntent = remember {
              {
              }
            },
          )
        }
    }

    /**
     * As with the other Surface lambdas, this only wraps its Content lambda and adds no state of
     * its own.
     */
    internal val `resitCopySurface` = @Composable {
        Surface {
          resitCopyContent()
        }
    }
}
