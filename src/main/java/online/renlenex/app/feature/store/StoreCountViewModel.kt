/*
 * Drives a shelf-count correction sheet. Start resets state, edits update the count, reason and
 * note, and Save validates before sending a correction. On success it notifies DataChanges, so
 * store listeners re-query, and emits a Done effect. On failure it puts the error message into
 * state.
 */
package online.renlenex.app.feature.store

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.StoreRepository

class StoreCountViewModel(
  private val store: StoreRepository,
  private val auth: AuthRepository,
  private val campus: CampusRepository,
  private val dataChanges: DataChanges,
) : MviViewModel<CountState, CountIntent, StoreSheetEffect>(CountState()) {
  override fun onIntent(intent: CountIntent) {
    when (intent) {
      is CountIntent.Start -> setState {
        // Building a fresh CountState discards any earlier count, note or error.
        CountState(intent.variantId, intent.title, intent.registerQty)
      }
      is CountIntent.Counted -> setState { it.copy(counted = intent.v.digits()) }
      is CountIntent.Reason -> setState { it.copy(reason = intent.v) }
      is CountIntent.Note -> setState { it.copy(note = intent.v.take(150)) }
      CountIntent.Save -> save()
    }
  }

  private fun save() {
    val s = currentState
    // Ignores Save while a request is running, so repeated taps send only one correction.
    if (s.saving) return
    val c = s.counted.toIntOrNull()
    if (c == null) { setState { it.copy(error = "Count what's on the shelf") }; return }
    // For example, a count of 12 against a register quantity of 12 is rejected.
    if (c == s.registerQty) {
      setState { it.copy(error = "The register already says $c — nothing to correct") }; return
    }
    // For example, reason "Damaged" and note " two broken " give "Damaged — two broken".
    val reason = listOfNotNull(
      s.reason.takeIf { it.isNotEmpty() }, s.note.trim().takeIf { it.isNotEmpty() }
    ).joinToString(" — ")
    setState { it.copy(saving = true, error = null) }
    viewModelScope.launch {
      val r = store.correct(s.variantId, c, null, reason, storeCampusId(auth, campus))
      if (r is AppResult.Success) {
        dataChanges.notifyStoreChanged()
        setState { it.copy(saving = false) }
        sendEffect(StoreSheetEffect.Done("${s.title} corrected to $c"))
      } else if (r is AppResult.Failure) setState { it.copy(saving = false, error = r.error.message) }
    }
  }
}
