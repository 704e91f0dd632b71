package online.renlenex.app.core.platform

/** Desktop organizations do manage their subscription. */
val listsSubscriptionInMenu: Boolean = true

/** …and they make the payment here. */
val showsSubscriptionPayment: Boolean = true
