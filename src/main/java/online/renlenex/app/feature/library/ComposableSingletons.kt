/*
 * Holds composable lambdas that are built once inside nested objects and exposed through internal
 * getters, so every read returns the same lambda instance.
 */
package online.renlenex.app.feature.library

import androidx.compose.runtime.Composable

@Suppress("detekt:all")
public object ComposableSingletons {
  @Suppress("detekt:all")
  public object MyBooksScreen {
    private val _bookBadge: @Composable () -> Unit = {
      BookBadge()
    }

    // Sample state: the sample borrower's loans with a changed limit and no restriction
    private val _myBooksPreview: @Composable () -> Unit = {
      MyBooksContent(
        MyBooksState(false, LibrarySamples.ishitaLoans.copy(maxBooks = 5)),
        {},
        {},
      )
    }

    /**
     * The getter returns the stored private lambda instead of creating a new one on each access.
     */
    internal val bookBadge: @Composable () -> Unit
      get() = _bookBadge

    internal val myBooksPreview: @Composable () -> Unit
      get() = _myBooksPreview
  }
}
