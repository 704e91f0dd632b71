package online.renlenex.app.feature.library

import androidx.compose.runtime.Composable

@Suppress("detekt:all")
public object ComposableSingletons {
  @Suppress("detekt:all")
  public object MyBooksScreen {
    /**
     * Captures nothing, so one stored instance can serve every caller.
     */
    private val lambda1999804445: @Composable () -> Unit = {
      BookBadge()
    }

    // Sample state: the sample borrower's loans with a changed limit and no restriction
    private val lambda1171884066: @Composable () -> Unit = {
      MyBooksContent(
        MyBooksState(false, LibrarySamples.ishitaLoans.copy(maxBooks = 5)),
        {},
        {},
      )
    }

    /**
     * Each read returns the same stored lambda and never builds a new one.
     */
    internal val `lambda$1999804445`: @Composable () -> Unit
      get() = lambda1999804445

    internal val `lambda$-1171884066`: @Composable () -> Unit
      get() = lambda1171884066
  }
}
