/*
 * Backs the vehicle list screen by loading vehicles from TransportRepository and holding an
 * optional VehicleDraft as the editor in state. Intents open, change, save, delete or close that
 * draft. Each repository call runs in viewModelScope and writes its outcome back through setState.
 * A successful save or delete closes the editor, notifies DataChanges of a transport change and
 * reloads the list. canManage is set once at construction from the MANAGE_TRANSPORT permission.
 */
package online.renlenex.app.feature.transport

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.TransportRepository

class VehiclesViewModel(
    private val transportRepository: TransportRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<VehiclesState, VehiclesIntent, VehiclesEffect>(VehiclesState()) {

    /**
     * canManage is computed only here, so a permission change while this ViewModel lives is not
     * picked up.
     */
    init {
        setState { it.copy(canManage = authRepository.currentUser()?.can("MANAGE_TRANSPORT") == true) }
        load()
    }

    override fun onIntent(intent: VehiclesIntent) {
        when (intent) {
            VehiclesIntent.Add -> setState { it.copy(editor = VehicleDraft()) }

            is VehiclesIntent.Edit -> setState {
                // Nullable vehicle fields become empty strings so the draft holds plain text;
                // seats, e.g. 12, becomes "12", and save parses it back.
                it.copy(
                    editor = intent.vehicle.let { v ->
                        VehicleDraft(
                            id = v.id, registrationNo = v.registrationNo, kind = v.kind,
                            seats = v.seats?.toString().orEmpty(),
                            driverName = v.driverName.orEmpty(), driverPhone = v.driverPhone.orEmpty(),
                            attendantName = v.attendantName.orEmpty(), attendantPhone = v.attendantPhone.orEmpty(),
                        )
                    },
                )
            }

            is VehiclesIntent.Field -> setState { it.copy(editor = intent.draft.copy(error = null, fieldErrors = emptyMap())) }
            VehiclesIntent.Save -> save()
            VehiclesIntent.Delete -> delete()
            // Closing does not cancel an in-flight save or delete; their failure branch copies
            // it.editor, so after Close the error is dropped instead of reopening the editor.
            VehiclesIntent.Close -> setState { it.copy(editor = null) }
        }
    }

    /**
     * Runs from init and after each successful save or delete; it only ever sets loading to false.
     */
    private fun load() {
        viewModelScope.launch {
            when (val result = transportRepository.vehicles(campusId())) {
                is AppResult.Success -> setState { it.copy(loading = false, vehicles = result.data) }
                is AppResult.Failure -> setState { it.copy(loading = false, error = result.error.message ?: "Couldn't load vehicles") }
            }
        }
    }

    private fun save() {
        // A blank registration number is caught here before any repository call, under the same
        // "registrationNo" key that validation field errors use.
        val d = currentState.editor ?: return
        if (d.registrationNo.isBlank()) {
            setState { it.copy(editor = d.copy(fieldErrors = mapOf("registrationNo" to "Enter the registration number"))) }
            return
        }
        setState { it.copy(editor = d.copy(saving = true)) }
        viewModelScope.launch {
            // An empty or non-numeric entry, e.g. "" or "1a", gives null, so seats is sent as
            // absent rather than rejected.
            val seats = d.seats.toIntOrNull()
            when (val result = transportRepository.saveVehicle(
                id = d.id, registrationNo = d.registrationNo.trim(), kind = d.kind, seats = seats,
                driverName = d.driverName.blanked(), driverPhone = d.driverPhone.blanked(),
                attendantName = d.attendantName.blanked(), attendantPhone = d.attendantPhone.blanked(),
                campusId = campusId(),
            )) {
                is AppResult.Success -> { setState { it.copy(editor = null) }; dataChanges.notifyTransportChanged(); load() }
                is AppResult.Failure -> setState {
                    // Copies the editor as it is now, not d, so edits made during the request
                    // survive the failure.
                    it.copy(editor = it.editor?.copy(
                        saving = false,
                        fieldErrors = (result.error as? DomainError.Validation)?.fieldErrors ?: emptyMap(),
                        // Validation failures are shown per field, so no general message
                        error = if (result.error is DomainError.Validation) null else (result.error.message ?: "Couldn't save"),
                    ))
                }
            }
        }
    }

    private fun delete() {
        val d = currentState.editor ?: return
        // A new draft has no id, so Delete on it does nothing.
        val id = d.id ?: return
        setState { it.copy(editor = d.copy(deleting = true)) }
        viewModelScope.launch {
            when (val result = transportRepository.deleteVehicle(id)) {
                is AppResult.Success -> { setState { it.copy(editor = null) }; dataChanges.notifyTransportChanged(); sendEffect(VehiclesEffect.Message("${d.registrationNo} removed")); load() }
                is AppResult.Failure -> setState { it.copy(editor = it.editor?.copy(deleting = false, error = result.error.message ?: "Couldn't remove it")) }
            }
        }
    }

    // Only super admins are scoped to the active campus
    private fun campusId(): Long? = if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null
    /**
     * Trims and maps blank text to null, e.g. "  " becomes null and " Ann " becomes "Ann".
     */
    private fun String.blanked() = trim().ifBlank { null }
}
