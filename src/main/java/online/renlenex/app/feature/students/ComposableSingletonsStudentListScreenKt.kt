/*
 * Supplies the student list screen's composable pieces as reusable values, plus its design-time
 * previews. One object holds each screen lambda in a val, so every reader gets the same instance.
 * Each of those lambdas makes a single call and passes on its receiver or argument where it has
 * one. A layout object stacks today tiles over a coverage note built from sample state. The
 * previews render the list content and the fee collection form with sample data and callbacks that
 * do nothing.
 */
package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.DashboardSummary

// Cached composable lambdas used by the student list screen.
internal object `ComposableSingletons$StudentListScreenKt` {
    /**
     * The LazyItemScope receiver is not used; the type only lets this lambda be passed where a
     * lazy list item body is expected.
     */
    internal val `lambda$_290544264`: @Composable (LazyItemScope.() -> Unit) = {
        CollectEmptyState()
    }

    /**
     * Calls the same function as the next lambda, but passes null instead of a summary, for
     * callers that have no CollectionSummary to give.
     */
    internal val `lambda$_1959464124`: @Composable (() -> Unit) = {
        CollectTiles(null)
    }

    internal val `lambda$_18928043`: @Composable ((CollectionSummary) -> Unit) = {
        CollectTiles(it)
    }

    internal val `lambda$_854561938`: @Composable (() -> Unit) = {
        content854561938()
    }

    internal val `lambda$1031009831`: @Composable (() -> Unit) = {
        content1031009831()
    }

    internal val `lambda$1281594742`: @Composable ((CollectionSummary) -> Unit) = {
        content1281594742(it)
    }

    /**
     * Passes its RowScope receiver on as an ordinary argument, so the called function gets the row
     * scope it runs in.
     */
    internal val `lambda$424834799`: @Composable (RowScope.() -> Unit) = {
        content424834799(this)
    }

    internal val `lambda$1557673696`: @Composable (() -> Unit) = {
        content1557673696()
    }

    internal val `lambda$406518834`: @Composable (() -> Unit) = {
        content406518834()
    }

    internal val `lambda$_651282714`: @Composable (() -> Unit) = {
        content651282714()
    }

    internal val `lambda$_629001169`: @Composable (() -> Unit) = {
        content629001169()
    }

    internal val `lambda$700022026`: @Composable (() -> Unit) = {
        content700022026()
    }

    internal val `lambda$_1032160726`: @Composable (() -> Unit) = {
        content1032160726()
    }

    internal val `lambda$1652997648`: @Composable (() -> Unit) = {
        content1652997648()
    }

    internal val `lambda$1787628454`: @Composable (() -> Unit) = {
        content1787628454()
    }

    internal val `lambda$_884861070`: @Composable (() -> Unit) = {
        content884861070()
    }

    internal val `lambda$_1558440489`: @Composable (() -> Unit) = {
        content1558440489()
    }

    internal val `lambda$_380050424`: @Composable (() -> Unit) = {
        content380050424()
    }

    internal val `lambda$764618733`: @Composable (() -> Unit) = {
        content764618733()
    }

    internal val `lambda$_1963684055`: @Composable (() -> Unit) = {
        content1963684055()
    }

    internal val `lambda$_207300092`: @Composable (() -> Unit) = {
        content207300092()
    }

    internal val `lambda$386574399`: @Composable (() -> Unit) = {
        content386574399()
    }

    internal val `lambda$897571585`: @Composable (() -> Unit) = {
        content897571585()
    }

    internal val `lambda$_1327740905`: @Composable (() -> Unit) = {
        content1327740905()
    }

    internal val `lambda$840785625`: @Composable (() -> Unit) = {
        content840785625()
    }

    internal val `lambda$454517367`: @Composable (() -> Unit) = {
        content454517367()
    }

    internal val `lambda$1742152845`: @Composable (() -> Unit) = {
        content1742152845()
    }

    internal val `lambda$_976170104`: @Composable (() -> Unit) = {
        content976170104()
    }

    internal val `lambda$_1848547128`: @Composable (() -> Unit) = {
        content1848547128()
    }

    internal val `lambda$293345490`: @Composable (() -> Unit) = {
        content293345490()
    }

    internal val `lambda$_993730808`: @Composable (() -> Unit) = {
        content993730808()
    }

    /**
     * Like the next lambda, this hands its LazyItemScope receiver to the content function as a
     * plain argument.
     */
    internal val `lambda$1441237561`: @Composable (LazyItemScope.() -> Unit) = {
        content1441237561(this)
    }

    internal val `lambda$_1524672959`: @Composable (LazyItemScope.() -> Unit) = {
        content1524672959(this)
    }
}

// Lays out the student list screen's today tiles and coverage note inside a padded box.
object ComposableSingletonsStudentListScreenLayout {
  private fun ignoreIntent(it: StudentListIntent) {}

  @Composable()
  private fun lambda629001169Content() {
    // Background comes before padding in the chain, so the color fills the whole box, including
    // the 16 dp inset.
    Box(
      modifier = Modifier
          .background(color = MaterialTheme.colorScheme.background)
          .padding(all = 16.dp),
      contentAlignment = Alignment.TopStart
    ) {
      // Stacks the tiles above the note; the note's 10 dp top padding is the only gap between
      // them.
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // Starts from the sample state and replaces only today's four counts, giving 0 present, 0
        // absent and 0 unmarked out of 1186 students. remember keeps one callback instance across
        // recompositions, so the parameter stays equal between passes.
        TodayTiles(sampleState().copy(today = sampleToday().copy(
            presentCount = 0L,
            absentCount = 0L,
            unmarkedCount = 0L,
            totalStudents = 1186L
          )), remember {
            { it: StudentListIntent ->
              lambda629001169Intent(it)
            }
          })
        // Only unmarkedCount (0) and totalStudents (1186) are overridden, so present and absent
        // keep sampleToday's values; the remembered callback ignores every call.
        CoverageNote(sampleState().copy(today = sampleToday().copy(
            unmarkedCount = 0L,
            totalStudents = 1186L
          )), remember {
            {
            }
          }, modifier = Modifier.padding(top = 10.dp))
      }
    }
  }
}

// Preview body: the list content rendered over the theme background with
// sample data and no-op callbacks.
private val StudentListScreenPreviewContent: @Composable () -> Unit =
    @Composable {
        // No theme is set here, so the background color comes from whatever MaterialTheme encloses
        // the caller.
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            // sampleState() is not remembered, so it is called again each time this body
            // recomposes.
            val state =
                sampleState()
            // Unlike the annotated preview below, this one shows the overflow menu. Every no-op
            // callback is remembered, so the same instance is passed on each recomposition. The
            // file callbacks declare their parameter types, Long? and Long, so they match.
            StudentListContent(
                state = state,
                showOverflowMenu = true,
                onIntent = remember { { _: StudentListIntent -> } },
                onSyncMenuClick = remember { {} },
                onSyncLogClick = remember { {} },
                onFileListClick = remember { { _: Long? -> } },
                onFilePickerClick = remember { { _: Long -> } },
                onExportClick = remember { {} },
                onImportClick = remember { {} },
                onAddStudentClick = remember { {} },
            )
        }
    }

/**
 * Student list preview with sample data; every callback is a no-op.
 */
@Suppress("UnusedPrivateMember")
@Preview(name = "Student list")
@Composable
private fun StudentListScreenPreview() {
    RenlenexTheme {
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            // Positional arguments follow the order of the named call above: false is
            // showOverflowMenu, and the eight empty lambdas fill onIntent through
            // onAddStudentClick. The one-parameter callbacks accept {} through its implicit it.
            // These lambdas are not remembered.
            StudentListContent(sampleState(), false,
                {}, {}, {}, {},
                {}, {}, {}, {},
            )
        }
    }
}

@Suppress("UnusedPrivateMember")
@Preview(name = "Collect form")
@Composable
private fun CollectFeeFormPreview() {
    RenlenexTheme {
        // The form's intents go to an empty lambda, so interacting with this preview triggers
        // nothing through that callback.
        CollectFeeContent(sampleCollectSheet(), onIntent = {})
    }
}
