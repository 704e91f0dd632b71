package online.renlenex.app.feature.students.promote

import online.renlenex.app.core.mvi.UiEffect

/** One-shot effects from the promotion screen. */
sealed interface PromotionEffect : UiEffect {
    /** Promotion finished; [processed] is the number of students handled. */
    data class Promoted(val processed: Int) : PromotionEffect
}
