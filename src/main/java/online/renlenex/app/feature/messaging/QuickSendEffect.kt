package online.renlenex.app.feature.messaging

import online.renlenex.app.core.mvi.UiEffect

/** One-shot side effects from Quick Send. */
interface QuickSendEffect : UiEffect
