package online.renlenex.app.core.platform

/** Desktop organizations do manage their subscription. */
actual val listsSubscriptionInMenu: Boolean = true

/** …and they make the payment here. */
actual val showsSubscriptionPayment: Boolean = true
