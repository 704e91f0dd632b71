package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallMerge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppOutlinedPill

// Scaffold content of DuplicateGuardiansContent: a centered list bounded to 900dp.
@Composable
private fun Padded(
    state: DuplicateGuardiansState,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    padding: PaddingValues,
) {
  // The scaffold padding is applied before measuring, so maxWidth and the 600dp check use the
  // width left after that padding.
  BoxWithConstraints(
      modifier = Modifier.fillMaxSize().padding(padding),
      contentAlignment = Alignment.TopCenter,
  ) {
    // Wide layout from 600dp up.
    val wide = maxWidth >= 600.dp
    val sidePadding = if (wide) 28.dp else 16.dp
    // The bottom padding adds the safe-drawing inset to 24dp, so the last card can scroll clear of
    // the navigation bar instead of ending behind it.
    LazyColumn(
        modifier = Modifier.widthIn(max = 900.dp).fillMaxSize(),
        contentPadding =
            PaddingValues(
                start = sidePadding,
                end = sidePadding,
                top = 4.dp,
                bottom = 24.dp + WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding(),
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // The LazyListScope is passed explicitly as this, so the helper adds its items to this list.
      DuplicateGuardiansListContent(state, onIntent, wide, this)
    }
  }
}

@Composable
private fun IntroNote(count: Int) {
  AppFlatCard {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
      // Only a count of exactly 1 uses the singular; 0 gives "0 parents appear twice" and 3 gives
      // "3 parents appear twice".
      Text(
          if (count == 1) "1 parent appears twice" else "$count parents appear twice",
          style = MaterialTheme.typography.titleSmall,
          fontWeight = FontWeight.ExtraBold,
          color = MaterialTheme.colorScheme.onSurface,
      )
      Text(
          "Merging puts all their children on one record. Payments, receipts and messages move with them.",
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
  }
}

@Composable
private fun FlowRowScope.PairCardActions(
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    pair: DuplicateGuardianPair,
    busy: Boolean,
) {
  // Both actions are disabled while busy, so a pair cannot get a second merge or dismissal from
  // these buttons until the current one finishes.
  AppButton(
      text = "Merge",
      onClick = { onIntent(DuplicateGuardiansIntent.MergeRequested(pair)) },
      enabled = !busy,
      solidForeground = true,
      iconStart = Icons.AutoMirrored.Outlined.CallMerge,
  )
  AppOutlinedPill(
      "Not the same",
      null,
      enabled = !busy,
      onClick = { onIntent(DuplicateGuardiansIntent.NotDuplicate(pair)) },
  )
}
