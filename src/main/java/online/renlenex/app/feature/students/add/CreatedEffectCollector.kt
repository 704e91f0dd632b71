package online.renlenex.app.feature.students.add

import kotlinx.coroutines.flow.FlowCollector

// Hands the id of a newly created student to [onCreated].
internal class CreatedEffectCollector(
  private val onCreated: (Long) -> Unit,
) : FlowCollector<AddStudentEffect> {
  override suspend fun emit(effect: AddStudentEffect) {
    // Only Created is handled here; its id goes straight to onCreated.
    when (effect) {
      is AddStudentEffect.Created -> onCreated(effect.id)
    }
  }
}
