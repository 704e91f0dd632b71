/*
 * Keeps the latest known subscription in a StateFlow that observers collect; refresh fills it from
 * the repository, while clear and publish overwrite it directly.
 */
package online.renlenex.app.feature.subscription

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Subscription
import online.renlenex.app.domain.repository.SubscriptionRepository

class SubscriptionTracker(private val repository: SubscriptionRepository) {

    private val _state = MutableStateFlow<Subscription?>(null)
    val state: StateFlow<Subscription?> = _state.asStateFlow()

    /**
     * Any non-success result is ignored, so the previously held subscription stays in place.
     */
    suspend fun refresh() {
        (repository.overview() as? AppResult.Success)?.let { _state.value = it.data }
    }

    fun clear() {
        _state.value = null
    }

    internal fun publish(subscription: Subscription?) {
        _state.value = subscription
    }
}
