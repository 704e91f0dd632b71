/*
 * Holds the subscription screen's state: loading flag, the subscription, errors, a reference value
 * with its own error, and notice status.
 */
package online.renlenex.app.feature.subscription

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.Subscription

/**
 * Loading defaults to true, so a new state shows loading until a result arrives.
 */
data class SubscriptionState(
    val loading: Boolean = true,
    val subscription: Subscription? = null,
    val errorMessage: String? = null,
    val reference: String = "",
    val referenceError: String? = null,
    val sendingNotice: Boolean = false,
    val noticeSent: String? = null,
    val opening: String? = null,
) : UiState
