/*
 * Holds the composable lambdas that the non-payers screen and its previews share. The three screen
 * previews each build one NonPayersState and pass it to NonPayersContent, together with remembered
 * no-op callbacks and a fresh SnackbarHostState, so they differ only in the state they render. The
 * screen states shown are an empty month, two selected students with sending enabled, and a
 * shortened list with sending off. The rest are small pieces: a loading row for a lazy list, a
 * shimmer placeholder sized like a card, a pair of card previews, and the label text for sending a
 * reminder.
 */
package online.renlenex.app.feature.fees.nonpayers

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.NonPayerList
import online.renlenex.app.ui.component.AppLoadingBlock
import online.renlenex.app.ui.component.shimmer

/** Composable lambdas shared by the non-payers screen and its previews. */
public object ComposableSingletonsNonPayersScreenKt {
  // Empty month with no non-payers.
  internal val emptyMonthPreview: @Composable () -> Unit = {
    val state = NonPayersState(false, list = NonPayerList("2026-08-01"))
    val onIntent = remember<(NonPayersIntent) -> Unit> { { } }
    val onRetry = remember<() -> Unit> { { } }
    val onPage = remember<(Long) -> Unit> { { } }
    val snackbarHostState = remember<SnackbarHostState> { SnackbarHostState() }
    NonPayersContent(
        state,
        onIntent,
        onRetry,
        onPage,
        snackbarHostState,
    )
  }

  // The reminder list with two students selected.
  internal val twoSelectedPreview: @Composable () -> Unit = {
    val state = NonPayersState(
        false,
        list = sampleNonPayerList,
        classOptions = sampleNonPayerList.byClass,
        selected = setOf(2L, 3L),
        canSend = true,
    )
    val onIntent = remember<(NonPayersIntent) -> Unit> { { } }
    val onRetry = remember<() -> Unit> { { } }
    val onPage = remember<(Long) -> Unit> { { } }
    val snackbarHostState = remember<SnackbarHostState> { SnackbarHostState() }
    NonPayersContent(
        state,
        onIntent,
        onRetry,
        onPage,
        snackbarHostState,
    )
  }

  /**
   * Has a LazyItemScope receiver, so it can be passed directly as the content of a lazy-list item;
   * it only shows AppLoadingBlock.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    AppLoadingBlock()
  }

  /**
   * Stands in for a card while data loads, filling the width at 112.dp, with the shimmer clipped
   * to the same 18.dp rounded shape.
   */
  internal val cardShimmer: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth()
          .height(112.dp)
          .shimmer(RoundedCornerShape(18.dp)),
    )
  }

  /**
   * Stacks two cards inside 16.dp of padding so their layouts can be compared.
   */
  internal val cardsPreview: @Composable () -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
      // Uses the sample list unchanged; the remembered no-op onClick keeps the same lambda
      // instance across recompositions.
      NonPayersCard(
          nonPayers = sampleNonPayerList,
          onClick = remember<() -> Unit> { { } },
        )
      // Puts a 12.dp gap between the two cards.
      Spacer(modifier = Modifier.height(12.dp))
      // Second card sets counts differing from the sample, so both card layouts are
      // shown side by side; 120000.00 over 10 students is 12000.00 each.
      NonPayersCard(
          nonPayers = sampleNonPayerList.copy(
            total = 10L,
            totalDue = "120000.00",
          ),
          onClick = remember<() -> Unit> { { } },
        )
    }
  }

  /**
   * Keeps the sample entries but sets total to 7 and totalDue to 84000.00 (12000.00 each), with
   * canSend false and no students selected.
   */
  internal val truncatedListPreview: @Composable () -> Unit = {
    val state = NonPayersState(
        false,
        list = sampleNonPayerList
          .copy(
            total = 7L,
            totalDue = "84000.00",
          ),
        canSend = false,
    )
    val onIntent = remember<(NonPayersIntent) -> Unit> { { } }
    val onRetry = remember<() -> Unit> { { } }
    val onPage = remember<(Long) -> Unit> { { } }
    val snackbarHostState = remember<SnackbarHostState> { SnackbarHostState() }
    NonPayersContent(
        state,
        onIntent,
        onRetry,
        onPage,
        snackbarHostState,
    )
  }

  /**
   * Wraps the fixed label in a lambda so it can be passed wherever a composable slot is expected.
   */
  internal val sendReminderText: @Composable () -> Unit = {
    Text(text = "Send fee reminder")
  }
}
