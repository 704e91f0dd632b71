package online.renlenex.app.feature.transport

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.FareBand
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.FareBandDraftInput
import online.renlenex.app.domain.repository.TransportRepository

class FaresViewModel(
    private val transportRepository: TransportRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<FaresState, FaresIntent, FaresEffect>(FaresState()) {

    // Negative keys for rows not yet saved, so they never collide with a real `id`.
    private var nextKey = -1L

    init {
        setState { copy(canEdit = authRepository.currentUser()?.can("CONFIGURE_FEES") ?: false) }
        load()
    }

    override fun onIntent(intent: FaresIntent) {
        if (!currentState.canEdit && intent !is FaresIntent.Save) return
        when (intent) {
            FaresIntent.AddBand -> setState {
                copy(drafts = drafts + BandDraft(key = nextKey--, id = null, label = "", amount = "", frequency = BillingFrequency.MONTHLY))
            }
            is FaresIntent.SetLabel -> edit(intent.key) { copy(label = intent.value) }
            is FaresIntent.SetAmount -> edit(intent.key) { copy(amount = intent.value.filter { it.isDigit() || it == '.' }) }
            is FaresIntent.SetFrequency -> edit(intent.key) { copy(frequency = intent.frequency) }
            is FaresIntent.Remove -> setState {
                val assigned = drafts.find { it.key == intent.key }?.stops ?: 0
                if (assigned > 0) this else copy(drafts = drafts.filterNot { it.key == intent.key })
            }
            is FaresIntent.ToggleMonth -> setState {
                copy(months = if (intent.month in months) months - intent.month else months + intent.month)
            }
            FaresIntent.Save -> save()
        }
    }

    private fun edit(key: Long, change: BandDraft.() -> BandDraft) = setState {
        copy(drafts = drafts.map { if (it.key == key) it.change() else it }, error = null, rowErrors = rowErrors - key)
    }

    private fun load() {
        viewModelScope.launch {
            val campusId = campusId()
            val bands = transportRepository.bands(campusId)
            val months = transportRepository.skipMonths(campusId)
            if (bands !is AppResult.Success || months !is AppResult.Success) {
                val error = (bands as? AppResult.Failure)?.error ?: (months as? AppResult.Failure)?.error
                setState { copy(loading = false, error = error?.message ?: "Couldn't load the fares") }
                return@launch
            }
            setState {
                copy(
                    loading = false,
                    bands = bands.data, drafts = bands.data.map { it.toDraft() },
                    months = months.data.toSet(), savedMonths = months.data.toSet(),
                )
            }
        }
    }

    private fun save() {
        val s = currentState
        if (!s.canEdit || !s.hasChanges || s.saving) return
        val incomplete = s.drafts.filter { it.label.isBlank() || it.amount.isBlank() }
        if (incomplete.isNotEmpty()) {
            setState { copy(rowErrors = incomplete.associate { it.key to if (it.label.isBlank()) "Name the band" else "Enter the fare" }) }
            return
        }
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            val campusId = campusId()
            if (s.bandsChanged) {
                val input = s.drafts.map { FareBandDraftInput(it.id, it.label.trim(), it.amount.trim(), it.frequency.value) }
                when (val saved = transportRepository.saveBands(input, campusId)) {
                    is AppResult.Failure -> {
                        val structured = saved.error as? DomainError.Validation
                        val rows = structured?.fieldErrors?.mapNotNull { (field, message) ->
                            val index = Regex("""bands\[(\d+)]""").find(field)?.groupValues?.get(1)?.toIntOrNull()
                            s.drafts.getOrNull(index ?: return@mapNotNull null)?.key?.let { it to message }
                        }?.toMap().orEmpty()
                        setState { copy(saving = false, error = if (rows.isEmpty()) saved.error.message ?: "Couldn't save" else null, rowErrors = rows) }
                        return@launch
                    }
                    is AppResult.Success -> setState { copy(bands = saved.data, drafts = saved.data.map { it.toDraft() }) }
                }
            }
            if (s.monthsChanged) {
                when (val saved = transportRepository.saveSkipMonths(s.months.sorted(), campusId)) {
                    is AppResult.Failure -> {
                        setState { copy(saving = false, error = saved.error.message ?: "Couldn't save the months") }
                        return@launch
                    }
                    is AppResult.Success -> setState { copy(months = saved.data.toSet(), savedMonths = saved.data.toSet()) }
                }
            }
            setState { copy(saving = false) }
            dataChanges.notifyTransportChanged()
            sendEffect(FaresEffect.Message("Fares saved"))
        }
    }

    // Only a Super Admin sends a campus id: the active campus.
    private fun campusId(): Long? = if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
}

// Drops a trailing `.00` from the stored amount for editing.
private fun FareBand.toDraft() = BandDraft(key = id, id = id, label = label, amount = amount.removeSuffix(".00"), frequency = billingFrequency, stops = stops)
